/*
 * Returns one encoded script constant and a GLSL file name. ShaderScriptBase decrypts the constant
 * each time getScript is called, with no caching.
 */
package vdeg.filter;

public class ContrastFragmentShader extends ShaderScriptBase {

    @Override
    public  String getEncodedSource() {
        // Any replacement string has to be produced with the same key and the same cipher
        // settings, because subclasses cannot supply their own key.
        return "4zzdl6fYe95zJeL4rEw71/TyhCNdaU6NoJqZQRYw7ExaDX5FqrRX77j/2EU8nBQAgaDQ+VybL0rdIFGkd6yt8n95yKbsphenBpcFqBNCNGHEga3ALsiOrZmXZoZWrWPRfermu1n9XIX5w5grlhYQj9TiFfTw6xj4tSOTyMiF1GN5y0aBO1dJTwyI58z9iuBElJDyJR6X7rByRvELwk1YYBVjoDVsylGU7KXuDEh/xPwkEgh2NvJw/ocsQUY5rUVAYzUFVzp2F0qrSYizpXLxbj4Wbta9fF96ymxVyMad6SXeHAxY0HG8Q8EaGfPo5RftNRl6EKrbkOx1yQIWwkqR10gYnQtI8qY5u27X9vABwy6BuQNJ1O0s9zDSa8l8tZI1WKNs23DUTR0aNbm+SIjvSB65D7oom66ksMPpLRRj/KNI3VQdF7BIQeXo2o7+KVc1STi1YZcqJmmYa1TR9BSobeANt8hvVL+pZFCgw2duBB6j+gDsvwtUTeC4JEJ1i/aE4u2waechQ/UZs7PteEVthIohnAaMw7iwWxh4P7NrlAzqh6vXjSKiPCos9l4INR8Ga0Qa4gWFpxJhtJYj2jRbegdiLFj+qfeVBXNvT7ywDwPghbyFT7nuO9k4XykBHyzYVq0iV/BuULolw2YTKy1yZLqJ+bN7wIudW2A+Lhd0aO6rlZ7AIiJrZFEn6/r69uWEL76lAdnISeLm1uWtBFfi1E+Ky0iDN2isI9IBaXXbi8O5Gh6aw9fyZJWLsHzUZlHXMe5N57EynampogJSacTeKA==";
    }

    @Override
    public  String getFileName() {
        return "f_contrast_fragment.glsl";
    }
}
