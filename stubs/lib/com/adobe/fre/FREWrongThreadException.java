// Stand-in for the Adobe AIR runtime's Java API (see FREContext).
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
