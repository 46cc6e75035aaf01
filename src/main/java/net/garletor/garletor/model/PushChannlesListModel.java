/*
 * Holds a list of push channels, reachable both as a public field and through a getter and setter.
 */
package net.garletor.garletor.model;

import java.util.List;

public class PushChannlesListModel {
    public List<PushChannelsModel> channels;

    public List<PushChannelsModel> getChannels() {
        return channels;
    }

    public void setChannels(List<PushChannelsModel> channels) {
        this.channels = channels;
    }
}
