/*
 * Carries an encoded script string and the GLSL file name reported for it.
 * ShaderScriptBase.getScript decrypts the string, and the Context passed to getScript plays no
 * part in that decryption.
 */
package vdeg.filter;

public class CutoutShader extends ShaderScriptBase {

    @Override
    public String getEncodedSource() {
        // AesCipher.decrypt decrypts this with a key rebuilt on every call from fixed loops, so
        // the key never depends on device or app state.
        return "OzFf6Qi5K8aEjeEY+XZ/5I0HeKmXFa1ZbTYMSVCJOA48Bta5teICFRLaYi9yu0SeOsAAV6fBqlnKrxsxw06RmrzCs57jHJuk5HX9vV1Gl1K4nwI+LPWj7irnsdTGd/ZT3fZCK5KUhJSTuNvFjyPY98laORLp28inmvXBq0zJyzX86qtiN5ptGH69nxG811dbfr/5AFLi0n6ixMIgoHgieEEFWxwpMFsWBXNj+ggXvPXbHtxPyPGb3zlfSWTMUtmzWHDFe4mBPqf2l/Rxp7LJnedLHFuTD5LVdC9R1RGYEnYp6De57ppJs5vjZzwko2YZIbpOvUutLf7X/w8vBuQn7i8iNuTXSfMb3fdkkdtV7eO61XtV3mrr57Psc5LI3poaVkfwvb4spVGipVnllzPtd50QqgkpMAG++su42hkRnd910K0BPMz+lsK809HbK5oevBUQXxTKBPhLIFleKoKWGSPQANTMBiUDHzkCYvb3y6gpPphLF0cHr7/DHxAaAnAwaz5xVDSe5EEpn0O3kC+G2pQK1zVSbh9EBhdz/sxL25/VaE9xco7+cVSmuJyjHWPzg3t2mVyi47bcqVs8vBLlrC1+PEHpkkeKOzQ8jPSXY/dpz8TQ0LcOpbAs+cThGlRrfmrTp8CjBkV4WBPYfoDNyORNeqXWjRjkkZ4VH0lWjiBMboZaLOIfoQAspO/xxjSqBoWzZPNd6VilffHW8q4Uw0wlALU6l/UAbWzeZauSH926Py6C5LKYMCJld0KdXqOAxJq/+p30kLxXQhaXitybby5ayXaZ0VROGqMNyQ4x4UppXvheTVGGAlK4OK1J5+xwi5FvhX9Mh9pt3QwDAkYkrNjmJJZSLqu6ghiCOTZJ5cDif2viaKJmgBbyTtLwm2GX3qjTjC3vd9qxzfSRuqZtFRNvx984UW8B16kyZLKLZqk2NxaG2qfB3V6QuBLWY0li7NkxVKBPdmPOi707QrqroRtT/R1tW1SZuX23ugmBn/MBeB9UnihfKITeCqkpIcqNmda0Jq9lyZpl4inmBPP8Nu9fLHVMZtP8S6lAR+fWR2+5pmWmnHh8d9r3DW2w01IyCUjmjy4d7zMuXgCB7CXkfL6HQm1VcTkZBN7TdEPW8ypUNfX+k6w7eT5nPdm87Z49E7H743Htko6/Tw1s/KTMomKDvZCVQ/MHL1AzkD+6CBWc+NQqXF3KmRhs1Nd0X9Zu+Pbe4aTdj/vug4B3jptLYLVmMsKy+F6D+1sfYv3Hq3ZDMpSZxESFUKXQvQZRagRlRRnCN1sXHAdCZBVx9dF/EOGV9OTMhN/v/oZKOTQqiPtsdhWp5ET6v6ZKMb3lxZyY4I9+uvRSGk+a1YQHr3QMVLMZqMpM0d348hnN+QWpN2BFpip8UlxrxxZjZRVRke1yUZtDq5WRPCZTljl8gUGR9YGh/UoDADFWMDZM31EZ0aqFdS76d8y36sUzRAT5yX3NPvP89gD9YSgqv2N3oyhMV4bBWcicBBdArsNWrB/wvwXlcWscIJTZT0N3+YsNUgjAFCJHBX26nNcwMbU0kPOhQXIkHEChcy0Kw8qugklJlHCdEGO1nKSNmOsPuCxiv+7THNZloGb3+t0/rbXTXc/1jwRDYbsCyFcLaVOzLKLLWlI=";
    }

    @Override
    public String getFileName() {
        // Unlike the other names in this package, this one carries neither a vertex nor a fragment
        // suffix.
        return "f_cutout.glsl";
    }
}
