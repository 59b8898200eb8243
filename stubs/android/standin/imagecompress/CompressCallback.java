// Stand-in for the result callback of the image compression library that ImageCompressTask uses
// (seen only under scrambled names; not identified on Maven Central).
package standin.imagecompress;

public interface CompressCallback {
    /** The compressed copy was written to the output path. */
    void onCompressed(CompressOptions options);

    /** The picture could not be read or the copy not written. */
    void onFailed(CompressOptions options);
}
