// Stand-in for Confluence's LabelManager: adds labels to content and lists the team labels in use.
package com.atlassian.confluence.labels;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LabelManager {
    private final Set<Label> labels = new LinkedHashSet<Label>();

    public int addLabel(Labelable content, Label label) {
        labels.add(label);
        if (content.getLabels().contains(label))
            return 0;
        content.getLabels().add(label);
        return 1;
    }

    public List<Label> getTeamLabels() {
        List<Label> teamLabels = new ArrayList<Label>();
        for (Label label : labels)
            if (label.getName().startsWith("team:"))
                teamLabels.add(label);
        return teamLabels;
    }
}
