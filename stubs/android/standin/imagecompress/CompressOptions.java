// Stand-in for the options of the image compression library that ImageCompressTask uses (seen only
// under scrambled names; not identified on Maven Central): the files and the output limits.
package standin.imagecompress;

public class CompressOptions {
    FileConfig fileConfig;
    int maxSize = 1280;
    int quality = 80;

    public void setFileConfig(FileConfig fileConfig) {
        this.fileConfig = fileConfig;
    }
}
