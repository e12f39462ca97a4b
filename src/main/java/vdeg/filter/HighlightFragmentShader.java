/*
 * Supplies one encoded script and its GLSL file name through the two abstract hooks of
 * ShaderScriptBase, which decrypts the script when getScript runs.
 */
package vdeg.filter;

/**
 * Adds no state of its own; both overrides return constants, so any two instances are
 * interchangeable.
 */
public class HighlightFragmentShader extends ShaderScriptBase {

    @Override
    public  String getEncodedSource() {
        // Stored only in encrypted form; the readable source exists only as the return value of
        // getScript.
        return "4zzdl6fYe95zJeL4rEw71/TyhCNdaU6NoJqZQRYw7ExaDX5FqrRX77j/2EU8nBQAgaDQ+VybL0rdIFGkd6yt8n95yKbsphenBpcFqBNCNGHEga3ALsiOrZmXZoZWrWPRfermu1n9XIX5w5grlhYQjz+MvzG8yettUZ7OwxI/WHWr3loluwhbZ56+nIWIpq3vGBWO4ZlBn91BFTSp/t1wJvpMTbiw3qjQ0SUVrWRy2K+hT3rHrSudSjr5XiWFnWEbZlEdRByXbaLHxBcx1NgVBDYAnvj/3xVvSf0Shh8gvG06e2IXLfC8dRg5iMotFZ+2RYLzdHzWgMh9NdgsWPSq1yUbQtKJS6AfHZqpJzZIimfVbUQgUtk8FN/HyErx12tGcEDMSO7qbS5B5aUveHM0PDpOyzIo8lXpqvGAhhxGXqV/L7/+LBE+PZAg/fkGp97CqiSTh9vWnu9EheIgBgHK/zFwcJvDVoBVFczIiRzB8XI/27oP4OtXLxDAB5HgA5nmq//PkhZHWVFzyKfTMfbGPuQC4MthJQcFJjU39XhWqlOig9TKY3HfZo4w2HUkH4DPgF+S7Q77lcA9LpX/pshdtRZOuhGnW+5PXctWL11iFZLTbM37g+ConQ7KjXJvYhFhX2iamehKcfF+UI8PrLLZZuPnCS2AdMTOFKuq8Jj8ah825L1NlhY9OsclNm5R6QQrO1PTxlQFCRqiNKi6l8nNps8bbFEnORbVPWTaKOWerqo5jBeWLMWT3O16aMmH/O9tF6NoRpuaQgf8JhLP6UvIjEuw1sF4TihdDlbpWqnq6z2djDU74DMTIR+88M+S2tCM2WoPbXvOtpfOH4c5uXTTvQzjujGHULGMYQpnv88VqcrtuyxiqP8AuacM14nHUJvmKEJy0fl0W1zJdOsyfr+YZzbahHPYhXgBWWfgVZNzom4i3ZDnpYmWhkW56mrG5LJFaWy92ZSoU2zLgdDfJiU8Jf9pxE4DV5tQrnq6+8vGG+qCTiVDGdGXJkeAJwOOu5QxMa0cw8BAqiHi7ko9lWhcj6RC/uvSF4p4GhwbCxkjhPOtW/7kWPqWHMxE8TARHkn9rDhaRSyWDPKRyxgZxj1I/iwbrBtUeSkzH5QeEIna0RVOHiTg770ocLi6S92ukQF+XbZEloVxikSu7qK4F55nIQ==";
    }

    @Override
    public  String getFileName() {
        // The name is returned as is and plays no part in decryption.
        return "f_highlight_fragment.glsl";
    }
}
