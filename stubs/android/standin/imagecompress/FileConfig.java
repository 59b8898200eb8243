// Stand-in for the file settings of the image compression library that ImageCompressTask uses
// (seen only under scrambled names; not identified on Maven Central): where to read the picture and
// where to write the compressed copy.
package standin.imagecompress;

public class FileConfig {
    String sourcePath;
    String outputPath;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
