/* Stand-in for the media engine that ExoPlayerService drives (no registry here serves it); see README. */
package unnamed;

/** Has no behaviour of its own here. */
public class BufferSettings {
}
