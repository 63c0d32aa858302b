package com.torneza.gameui;

/**
 * An object that can be kept in a {@link com.torneza.gameui.util.TickableVector}.<br>
 * It declares no member.
 */
public interface Tickable {
}
