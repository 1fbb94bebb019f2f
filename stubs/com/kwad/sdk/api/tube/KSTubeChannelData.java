// Stand-in for Kuaishou (com.kwad.sdk) KSTubeChannelData: one drama (tube) and the episode being watched.
package com.kwad.sdk.api.tube;

public class KSTubeChannelData {
    private long tubeId;
    private String tubeName, authorId = "", authorName = "", coverUrl = "", secondChannelName = "";
    private int totalEpisodeCount, watchEpisodeNum;
    private boolean finished;

    public static KSTubeChannelData obtain() { return new KSTubeChannelData(); }

    public KSTubeChannelData copy() {
        return obtain().setTubeId(tubeId).setTubeName(tubeName).setAuthorId(authorId).setAuthorName(authorName).setCoverUrl(coverUrl)
                .setSecondChannelName(secondChannelName).setTotalEpisodeCount(totalEpisodeCount).setFinished(finished);
    }

    public long getTubeId() { return tubeId; }
    public KSTubeChannelData setTubeId(long tubeId) { this.tubeId = tubeId; return this; }
    public String getTubeName() { return tubeName; }
    public KSTubeChannelData setTubeName(String tubeName) { this.tubeName = tubeName; return this; }
    public String getAuthorId() { return authorId; }
    public KSTubeChannelData setAuthorId(String authorId) { this.authorId = authorId; return this; }
    public String getAuthorName() { return authorName; }
    public KSTubeChannelData setAuthorName(String authorName) { this.authorName = authorName; return this; }
    public String getCoverUrl() { return coverUrl; }
    public KSTubeChannelData setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; return this; }
    public String getSecondChannelName() { return secondChannelName; }
    public KSTubeChannelData setSecondChannelName(String name) { secondChannelName = name; return this; }
    public int getTotalEpisodeCount() { return totalEpisodeCount; }
    public KSTubeChannelData setTotalEpisodeCount(int count) { totalEpisodeCount = count; return this; }
    public boolean isFinished() { return finished; }
    public KSTubeChannelData setFinished(boolean finished) { this.finished = finished; return this; }
    public int getEpisodeNumber() { return watchEpisodeNum; }
    public void setWatchEpisodeNum(int episode) { watchEpisodeNum = episode; }
}
