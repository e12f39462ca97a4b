/*
 * Returns an encoded script string and a GLSL file name to ShaderScriptBase, whose getScript
 * decrypts the string with the class-wide key and hands back the result.
 */
package vdeg.filter;

/**
 * Has no fields, so creating several instances costs nothing and each instance yields the same
 * script.
 */
public class SharpenVertexShader extends ShaderScriptBase {

    @Override
    public  String getEncodedSource() {
        // The same key string is passed as both of AesCipher.decrypt's last two arguments, so
        // changing this text means re-encrypting it with that exact pair.
        return "OzFf6Qi5K8aEjeEY+XZ/5B1QK81xDndHU5DZlIjDKiZd5JH08cAghsqBpemTvPFKnfKo4QJqfWXMWAaoVh9zCTq2q3J2vG75pHpwrN/Q0I2/5lTvHbwFlXnLwSgGfymw1CX0claAMiDTonbpUwvtBOZRQEdHsyO4t1uV5/X4DyFL/10cPuc+nffvgbqTMQcrnSl/dv/7MsfahRGtFq2YtJHkJzeSMZhLTDFIngmhM+SS3ShRF57VsUbWTdlIJBFwxfzV49STC8DMcqmflHYbcLoujFbpcZ2mklJab45nbLKzxwXLBNt6VUe7p6ZH+ZhimrhENbRr/+SZC9Oe7jWtFXoGWdX7bMnH2jNibqWhg687qKuCNbGQ4VPyXJBOUaedtAm+Zzte9ln1CxfXe7PFY/7XZ4ATS89A5gczG9me6lJXcrcue7FaRnNkznJII8Xqgzp6spNcFYlitwSMRAEHyXcC5afBPJtoLCT8BmKx3zD8kjacxzD9BQ6UpSyJorV9NZyWNeX8DpfO6WCL9oKERxilOyyQdqUK2iISCuoAegyAmaO6vCSjHoF6Wi16FbXhp40xETvhe6kAzIlMjpg5vvaiwiSMcoVKQbX29RW/9Cd3QQoUK2ob0wqSwUUzQaJcnu1wsdpqIkF5QX+k+m3NCDvkNxF2Q3aZEHf68V563twg81bAovGkEJdNZIKCCcYpKFSCLHAnABq7qwyqob7XaD9mIANg9rxQ+Z9vXhoNBEZOowcnz9Mp1QJj4sBUTQFmeqAaWR9gsJe71IiXmmWNPPe5c5FPSvHmo4yGQkIn3xrVhcyQAkcNX4sr822LsSILCjVUUNNkSaC4kw/nCBDZEuiqEBtbvMCnvx4yFxIMqEClWG9h/+/gs3TRqbF047HMU0sVdF8AkzY0HZa9/GRfTU+w0DnZ8aDPNcMaUG+KV5nZHBFlAz13bZztYCQkt4K1RLUVAYmAryMmY4g3kRLuExsBEK1vB52ngGp3XaZ+Dx1PKtBCv6VNP+k+CB9pjYYBdNo4FTLqQjBwIkQ1zGi10KundO/Y3A0WguV8QkSD6Fzzu2CxAXuVxbcPDQXVpLFJxlpQRSpec/wFPM69DTehCnw++5DaDJqRG+zwMduPL4CMshSm0rZrl1nvMcDMghCELAQP++Zvh2/H3gIcj9N96CjgD5qNcdmOVUg6gIGZD6NJeKVAhpN5lIyx7XQf49rk+OpEzcHGpkunRz+HSyHtSe1+CmmI4Dmlqal2qEHMZ2rGhqagWcMIFSoVYvjEwUfyRSxAdH/JpnJOkk8T/TNKks51h0WAPVRsCooYWQpfnmYmMYfGOI9Pw/0yTPLx3tnpkU6uwVrShSz14JV7yv+NLX8yXWBQIRd7tqfGGZ4tepLEAJ/S0ZvpUWZdN7YtJQe+";
    }

    @Override
    public  String getFileName() {
        // Only reported by getFileName; decryption does not read it.
        return "sharpen_vertex.glsl";
    }
}
