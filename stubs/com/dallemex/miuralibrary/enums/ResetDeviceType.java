// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.enums;

public enum ResetDeviceType {
    Soft_Reset, Hard_Reset
}
