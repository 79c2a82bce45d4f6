/*
 * Declares an empty public class with no fields or methods.
 */
package com.evbedor.aframe;

public class MemberShearMoment {
}
