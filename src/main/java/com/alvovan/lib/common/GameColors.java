package com.alvovan.lib.common;

/**
 * The colours of a game, kept by ContentManager in a map by game. The library reads none of them.
 */
public class GameColors {
}
