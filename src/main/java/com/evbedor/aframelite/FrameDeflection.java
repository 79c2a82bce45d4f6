/*
 * Declares an empty class with no fields or methods.
 */
package com.evbedor.aframelite;

public class FrameDeflection {
}
