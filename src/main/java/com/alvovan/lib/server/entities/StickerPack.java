package com.alvovan.lib.server.entities;

import java.util.List;

/**
 * A pack of stickers offered by the server: its name and the addresses of its images.
 */
public class StickerPack {

    private String name;
    private List<String> stickers;
}
