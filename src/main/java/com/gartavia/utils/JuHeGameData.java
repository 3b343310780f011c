package com.gartavia.utils;

/**
 * Role data the game submits; this channel sends none of it.
 */
public class JuHeGameData {
}
