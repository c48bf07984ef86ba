/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

public class PlayerEvents {

    /** The engine calls onPlayerStateChanged and onPlayerError; the others are never called. */
    public interface Listener {
        void onSeekDone();

        void onTimelineChanged(MediaTimeline timeline, Object manifest);

        void onTracksChanged(TrackGroups trackGroups, TrackSelections trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlaybackParametersChanged(PlaybackSettings playbackParameters);

        void onPlayerError(PlaybackError error);

        void onPositionJump(int reason);
    }
}
