package net.garletor.garletor.model;

/**
 * One push channel of api/init/push-channels.
 */
public class PushChannelsModel {
    /**
     * Field names match the response keys, because Gson maps by name.
     */
    public String id;
    public String name;
}
