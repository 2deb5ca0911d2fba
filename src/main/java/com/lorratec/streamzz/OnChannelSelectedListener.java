package com.lorratec.streamzz;

/**
 * Implemented by the host activity of the channel screens.
 */
public interface OnChannelSelectedListener {
    /**
     * The channel that was tapped. MainActivity plays it, or first asks which player to use.
     */
    void onChannelSelected(Channel channel);
}
