package com.evbedor.aframe;

public final class R {
}
