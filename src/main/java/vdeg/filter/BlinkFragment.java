/*
 * Provides a fragment shader script to ShaderScriptBase as two values: the script body in encoded
 * form and the file name it is known by.
 */
package vdeg.filter;

public class BlinkFragment extends ShaderScriptBase {

    /**
     * The source is returned as an encoded string rather than readable shader text. Any edit to it
     * changes the payload, so it must be replaced as a whole.
     */
    @Override
    public String getEncodedSource() {
        return "00oJCH3vyGUaBhl+L/0RWvVZrrFkVnK7LATfl31txplhrHi3sZlL9hWqkzX8Ws/tamdU5GVN2tP1MSF1okBgogXt2l5hl9/z1nzdKyT+8wXjmbxb6PmBIu5NqbK15/tHCmiYS75feE7LrFxMuLRnSxe7nSX5yxVQCMvG9fYjl/EPkInLTtohwL/fMrgHa2XsHJ19YNBExyVK9c6pQB14UqvBzxvjHognfqnwCAZQBY0VRYayi6ydIbUOSrOCOB+UmvY56Wrj2ZRBfZdIpC/7Lr+FGthbJ0kfTdfAxGBt92FIhH7EhFaesCtwphbjVAsQcaO7rXiUlugJsZYQhz5kwY9BXwjBW7009hJk2sRW/FPVd/ekZuuILlBxQEvaBzXAkprvXmj7gLmBqKTiKN5+5b2qMOJ3uM2g4IWNIwZTNje5ok5PZv6npMlNEm4yFsikohO+9iHEhtlg5azqXrD+CpI9zgCt3vnnOo2B5gOye52zWEIqEGh7H7tdMlGcPxroDrwONc6xxHJuiB8WC7bHr1+QMG5FX3ZXcfvQvg6MSUavxGB9q7G8kafbPD+1aUAjKMOMbZZYDoDh7DwTf6MF9MfjIz/Oh5dCfRTl+cfeZpMCMNXAtH+/WXabMmACSG1oSgfhMgEU9cYJO6sa3ru13l2gsnLbE0rzWLEESsPqTF579w+MmcvVtoTedDnuRQo1b3Yt452fYIc2YGaKdOOImn4nuvyX1UeObgIW6N44HqNqjnOn37Ul+Se/dk3vA67HXZbjWEIXtTR9+NtUs0C3xIFg8DW16mfhs/o0pPndnUdhtiPFFD+QgFreLVnxiqjYgx3EblQku+LvvxXNd+qJpI9o5dhuPjtYa3Bw8sCGKXD961M1OJAbBe/JqbzsCl3IrOj6qPh1cPOc7GHDoAIVye0dBDzhvNyr4zlfil73bgDyIMjY3JNR9sPX6Wy0Y9Wubxk6NHqmTTF9FEupXkFmBq/cdKqBfIjs9CoR90KfQnv+iJ7PmAn84GWvUap2/qeNsBs2HcdQyAma+XxaAqb9PscOhCww1F5EzMiZUm0dIuymrAtSGMO8YWv0jVPY8VDS7iI1tWsIGfw3q4llCgIGAUoLabm6QQVBWn6Rgo9YafVe8YsHpUPZEZOgWj3K37X5hl2qKrghS/Jg/QN+2CZpwzXZTKIQnDVsD6nPLbnlrsiRNSHdgLLHMnHtMKxRguRxvYYVpE+oOs/m9/7Q1U9sgN3ZieYdZlwSnnoFWn71LQQ=";
    }

    /**
     * This name identifies the script. Its .glsl suffix matches the shader-source role this class
     * fills.
     */
    @Override
    public String getFileName() {
        return "t_blink_fragment.glsl";
    }
}
