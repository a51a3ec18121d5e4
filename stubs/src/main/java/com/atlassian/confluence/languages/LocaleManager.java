// Stand-in for Confluence's LocaleManager: the site's locale.
package com.atlassian.confluence.languages;

import java.util.Locale;

public class LocaleManager {
    public Locale getSiteDefaultLocale() {
        return Locale.ENGLISH;
    }
}
