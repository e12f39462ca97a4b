/*
 * Provides an encoded script and its GLSL file name to ShaderScriptBase, whose getScript turns the
 * string back into source text.
 */
package vdeg.filter;

public class BrightnessFragmentShader extends ShaderScriptBase {

    @Override
    public  String getEncodedSource() {
        // This text must stay encrypted under the shared key built in ShaderScriptBase.
        return "4zzdl6fYe95zJeL4rEw71/TyhCNdaU6NoJqZQRYw7ExaDX5FqrRX77j/2EU8nBQAgaDQ+VybL0rdIFGkd6yt8n95yKbsphenBpcFqBNCNGHEga3ALsiOrZmXZoZWrWPRfermu1n9XIX5w5grlhYQjxA+m7+bz7NQPId1LTRRcOOXU5HFyOkOnSkRxwdGUhhI8GFfFGJZJpT4qi0ovjNBIjD8TkTzwVN+6phLu90hAMdRLIHXlHOFN11gJLhrr2i5Ao06Ee5dSZTlVShYI1BLMj2+cCAeh2r8yUyx1MDYwh8znihD8zbgpYbUCP2tVAre63eGhHJuTT9nnJGPnbkJ0SxafIPID5Xs2ALqpLV+RzRsKPx/h/IEzRS4JXXpPbtcT9ihDp4ywFZ/UU3v6wERddVn9cv7dlBpzFnkGJfqWpc=";
    }

    @Override
    public  String getFileName() {
        return "f_brightness_fragment.glsl";
    }
}
