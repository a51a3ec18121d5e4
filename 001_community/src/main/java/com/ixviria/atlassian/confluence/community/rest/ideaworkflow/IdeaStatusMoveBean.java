/*
 * Maps a JAXB request body for moving an idea status, holding a reference URI and one of four
 * position values.
 */
package com.ixviria.atlassian.confluence.community.rest.ideaworkflow;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="version")
public class IdeaStatusMoveBean
{
    @XmlElement
    public URI after;

    @XmlElement
    public Position position;

    public static enum Position
    {
        Earlier, Later, First, Last
    }
}
