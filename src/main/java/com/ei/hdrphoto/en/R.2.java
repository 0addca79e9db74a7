package com.ei.hdrphoto.en;

public final class R {
}
