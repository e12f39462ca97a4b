/*
 * Pairs an encoded script constant with its GLSL file name. getScript in ShaderScriptBase decrypts
 * the constant whenever a caller asks for the script.
 */
package vdeg.filter;

public class VignetteFragmentShader extends ShaderScriptBase {

    @Override
    public String getEncodedSource() {
        // Kept as one string literal; getScript decrypts it again on each call rather than caching
        // the result, so repeated calls repeat that work.
        return "4zzdl6fYe95zJeL4rEw71/TyhCNdaU6NoJqZQRYw7ExaDX5FqrRX77j/2EU8nBQAgaDQ+VybL0rdIFGkd6yt8n95yKbsphenBpcFqBNCNGHEga3ALsiOrZmXZoZWrWPRfermu1n9XIX5w5grlhYQj5H3AcDnSM4Yg7MFM+j3Lde/H+RheSkdUsI6rDJMW1lFxTfxOaWALNxS4hVhYirk3Y5ubCt296XtHhDuY6LQYojylVUJ4D5g3ze5rYsa4rv+8z7DhADYvw4OIquOo0VEhUjK+aZC2ytVG+kBj4H8N4Q7mRLLd0TSgcOvaQSYXyaLa6QMewwaxESR/FOdbArtsRGqu7DLOUqLAesSS8A6j6a5X0mdhhRDc9fmqXA0e0GQNrixrfae7mgvccP3NEjASlayqonZuD7COkZP/lEiqyZntq+NE/LFvJleclzlFb1sBGl+ha/fkb8tnAxWX7TF5TmE8cauOERw/eai7o4Lk6s5v2TC/W7w89afS+vBh3suSNv0Sto/1cCqMNMj/gqtwoljofLhz8RXbVdp9lGZXjYyh1qWHIFS/uofo2TAWK0aWiy2mHYAkLHqiLLk+4KYK+zZ7pgPYQHQHxoxTQY/gtZvZqfs8jIXhZIYFCLcEVhO8q/mkc+WcxtfGPACaFqi++zxCXPhhBACX8B8z2liA89p7N0cNl0/E1HxlZTD7SBZCI+XwGUcXL3JvhLnjIOImn2dh6QkuDpM70hgTOJONPq94IWnXgK60w7qwC1hJ4qc5drGcZKaensPdVW3oVo4xXVb4WtStU2lckPONJujxtkeaCb9qJydbH+fdUq4tmySnWG4MBhqSofT0NVTcTAhAu8mPXeUJ8E+RCYIlyEaXv/zXGWq4oPZmT7RS+jRKMJyp96okxB9QYEcfKB8jPkvtkwYaTNO/p5LM8MLOa8pIYeG6/sGVTzD6olveNKgl4WfuYv2SHKjewrOFljHIkcjos5TLkl8c8TV2+Ke6N5PEhVb0bApMYbjQbu5OrmBPxoU87wsNLTebR/4cYICTVAmPUAKHifREQJGHIiRewRISa8iRS4kl3R3/80K4ZQ9yKrLB5/ecl37+YiLPr1WuFcgAlpzLDkMt78Ps55APNDPUdg4BOGFuM3yb0ORYGGU3Eo9YbZlVZV4cpKtvkpiM0mc0A==";
    }

    @Override
    public String getFileName() {
        // The file name is independent of the encoded content and is never used here to locate or
        // load it.
        return "f_vignette_fragment.glsl";
    }
}
