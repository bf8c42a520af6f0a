package com.alvovan.lib.repository.model;

import android.graphics.Color;

/**
 * The cover of a game's book, which colours its page drawer.
 */
public class BookCoverType {

    public enum Type {
        BLUE(0xFF1565C0),
        RED(0xFFC62828),
        GREEN(0xFF2E7D32),
        ORANGE(0xFFEF6C00),
        PURPLE(0xFF6A1B9A);

        private final int mColor;

        Type(int color) {
            mColor = color;
        }
    }

    /**
     * Unknown numbers give the first type.
     */
    public static Type typeWithInt(int type) {
        return type >= 0 && type < Type.values().length ? Type.values()[type] : Type.BLUE;
    }

    public static int colorForType(Type type) {
        return type == null ? Color.BLACK : type.mColor;
    }
}
