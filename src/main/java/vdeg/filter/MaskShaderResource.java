/*
 * Supplies one shader script to ShaderScriptBase as an encoded string, together with the file name
 * it is identified by.
 */
package vdeg.filter;

/**
 * 原文件：mask_vertex.glsl
 */
public class MaskShaderResource extends ShaderScriptBase {

    @Override
    public String getEncodedSource() {
        // Returned exactly as stored; editing any character changes the encoded script.
        return "u2rTNOZGWVBsyhCmUnZnQl0vgTVaxtQGfVRvL8/x3HNvHyJywNosaNojrCBSk5nyY3f5Ts+zmfXxracIiCChjAreaPatufs1NnBKmU8Oe1O6ZH+tDSMNV2NoHV7jgTVmC3pEkiPea1e7KWoXX5+4vPVzH8awzylLyKuUT+6k2rUWyMYoJsgKOea+cLvuebG6TwgerPJnu20bK+lIg1XVhpTBCqGjEbQZeKG9uBVgOXgYm0+sgwQ9ZuWZB3uBgs7eWoIEk0YKTIHy1d8PqFxLrgEokhe4Loa/Vgm1M9DG2WM4eoAsYh7bj3Me9FEVkFVu7T39dCXwtQ30paHsS8GnwjLn3U5BBRr8V6Ojto2Rbe0YVbpn6gyosEpSLqxyH6TSsLUJ5gJ8HNgz69Bvc+sUQb7x5F6agi/RDARqWdPEAwa0PXM5pdcN5zKj4pYzqbsclOgX5VfZyHEDGmQaYJgE/wmnlFTcoq6kUsaZEREopMI=";
    }

    @Override
    public String getFileName() {
        return "mask_vertex.glsl";
    }
}
