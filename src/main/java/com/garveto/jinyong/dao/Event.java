/*
 * Plain holder for an event item: text fields, counters, an attached audio file with its length
 * and size, and the per-user flags isFavorite and hasLiked.
 */
package com.garveto.jinyong.dao;

public class Event extends BaseDao {

    /**
     * eventPriority : 事件优先级
     * creator : 创建者
     */

    public String detail;
    public int eventId;
    public String title;
    public String subtitle;
    /**
     * eventPriority, eventTime and createdAt are all kept as strings rather than parsed numbers or
     * dates.
     */
    public String eventPriority;
    public String eventTime;
    public String createdAt;
    public String cover;
    public int countOfLikes;
    public int countOfComments;
    public int countOfFavorites;
    public String audioFile;
    public int audioLength;
    public String creator;
    public int audioSize;
    public boolean isFavorite;
    public boolean hasLiked;

    /**
     * Prints all 17 fields, with strings in single quotes, so a null string shows as 'null'. The
     * order differs from declaration order: eventPriority and detail follow eventId, and creator
     * comes before the counters.
     */
    @Override
    public String toString() {
        return "Event{" +
                "eventId=" + eventId +
                ", eventPriority='" + eventPriority + '\'' +
                ", detail='" + detail + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", eventTime='" + eventTime + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", cover='" + cover + '\'' +
                ", creator='" + creator + '\'' +
                ", countOfLikes=" + countOfLikes +
                ", countOfComments=" + countOfComments +
                ", countOfFavorites=" + countOfFavorites +
                ", audioFile='" + audioFile + '\'' +
                ", audioLength=" + audioLength +
                ", audioSize=" + audioSize +
                ", isFavorite=" + isFavorite +
                ", hasLiked=" + hasLiked +
                '}';
    }
}
