// Stand-in for the Adobe AIR runtime's Java API (see FREContext).
package com.adobe.fre;

/** A function that ActionScript calls through the extension context. */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
