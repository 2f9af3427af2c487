// Stand-in for Epson ePOS2 (com.epson.epos2, a vendor SDK with native code, not served by any registry):
// the members this app calls.
package com.epson.epos2.discovery;

/** What to look for; the defaults find every printer. */
public class FilterOption {
}
