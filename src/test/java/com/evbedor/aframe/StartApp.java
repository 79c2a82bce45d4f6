package com.evbedor.aframe;

import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: AframeLite's StartApp run on Aframe's own manifest and resources; it starts Aframe's
 * launcher activity and draws the first screen to a PNG file (see README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends com.evbedor.aframelite.StartApp {
}
