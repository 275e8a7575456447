package teltaza.timerlock.secretphotovideolocker;

/** A media file of the device (an audio track in AudioActivity): its path and title. */
public class VideoItem {
    public String path;
    public String name;
}
