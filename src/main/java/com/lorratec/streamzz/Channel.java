/*
 * Holds one entry of the provider's channel list, with its position number, stream id, category,
 * logo and live flag fixed at construction. The file extension is set afterwards. MainActivity
 * reads the stream id, live flag and extension to build the play address: the live path with .ts,
 * or the movie path with the extension.
 */
package com.lorratec.streamzz;

/**
 * One entry of the provider's channel list, a live channel or a movie. The id is the stream id.
 */
public class Channel {
    private int num, streamId, categoryId, live;
    private String name, streamType, logo, categoryName, liveUrl, containerExtension;

    public Channel(int num, String name, String streamType, int streamId, String logo, int categoryId,
                   String categoryName, int live, String liveUrl, boolean favourite) {
        this.num = num;
        this.name = name;
        this.streamType = streamType;
        this.streamId = streamId;
        this.logo = logo;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.live = live;
        this.liveUrl = liveUrl;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return streamId;
    }

    public int getStreamId() {
        return streamId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getLogo() {
        return logo;
    }

    public int getNum() {
        return num;
    }

    /**
     * Only the value 1 counts as live; 0 or any other number is treated as a movie.
     */
    public boolean isLive() {
        return live == 1;
    }

    public String getContainerExtension() {
        return containerExtension;
    }

    /**
     * The extension is not a constructor argument, so it stays null until this is called.
     */
    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }
}
