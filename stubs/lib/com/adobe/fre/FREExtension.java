// Stand-in for the Adobe AIR runtime's Java API (see FREContext).
package com.adobe.fre;

/** What the AIR runtime loads from a native extension: it asks it for its context. */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
