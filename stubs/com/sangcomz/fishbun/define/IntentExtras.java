// Stand-in for the FishBun picker library (not served): the keys of the picker's intent extras.
package com.sangcomz.fishbun.define;

public class IntentExtras {
    public enum ExtraKey {
        /** The index in FishBun's picker images that the detail view opens at. */
        POSITION,
        /** The picked uris that PickerActivity returns (an ArrayList of Uri). */
        IMAGES
    }
}
