// Stand-in for the map renderer's overlay base (the renderer is a native engine that is not here):
// the common type of models, labels, lines and enclosures.
package com.solrotro.core.define;

public class RTOverlayInner {
}
