/*
 * Supplies a fragment shader script as an encoded source string, together with the file name it is
 * reported under.
 */
package vdeg.filter;

public class MoveFragmentShader extends ShaderScriptBase {

    @Override
    public String getEncodedSource() {
        // The source is returned exactly as stored, still encoded; this method does no decoding of
        // its own, so any change must keep the same encoded form.
        return "00oJCH3vyGUaBhl+L/0RWvVZrrFkVnK7LATfl31txplhrHi3sZlL9hWqkzX8Ws/tamdU5GVN2tP1MSF1okBgogXt2l5hl9/z1nzdKyT+8wXjmbxb6PmBIu5NqbK15/tHCmiYS75feE7LrFxMuLRnSxe7nSX5yxVQCMvG9fYjl/EPkInLTtohwL/fMrgHa2XsobzL8UJQyZYDY8Vc0bqKOjQYUUWVJBHHzUIj3Aps0zc9mAEVwNEzwzXzuOLc+cJkgVTW5AP/idqhTjsD8EVBUuairUuTydqXNbYPtMN03aEMSOGZrvubZbO3eTlQERPcoDVvZ0BZaT1FLkmfOEUGiCH35NxfZei5vzZOSUszrVNe8FxBFheaS+T2/lz8HtYpsPv+UohWEFLXM6XzG5W0F1TNaiWDx/UppsCwsAkKzK0W+BkXxIhkCBM/fpjOFtJ6PwYKqY9yVpgeJEBQLu1F8yf9vX8STKN8GdPrxtHRuvUNx5wfOkJSAJmBbwaGW00pjDWV2Eu8ucxDZ+H4C2B3rk8UP4UWJKzeSILXd/5Z/7mVi9FcZEEPpqGLDdujN+Dzz+mtL+wm+sj42S67JGM8MJVHaVZ3PNSDbCTafbrY7MUFX6RB0vt+ZX2bDqL+Tv1MPJXEsCwjMwvaXhbvnnXibkE25QdokJMr+wSQgqBVjbDZHEdGuzmy0aG6yRRK3qQOC0PLrE546QJEQuDE3/mjL9Vx1ZJSi7M95rwyUcKa0+zQ/ZUJLC0rNnriQzO4ayZgYQ5kaAMhjKyuTwfe6qHdDiX3XbDN5HejDkQmo3MW1/A68MvJ6XZcF+p627muAoBiPZB7jRIoHaVpEFA8oP8db98Qp1Ba86jTdkXp0jg0EOuKnE9VMJzmwNgAIZkxoA2cSYn9NjEQwlmKYks7f4LIVXlHur7sIv8PnLSwYtkxEQiEuXKpxr/1RsqrnZH952DAaeSewSj1Pnj8gzmCz2y4YkHF6eRzkrDAH2fhKZLaezNJ11isWV8fN/xARUuNV3eTU2sQ44dIDX/QJunSDekSv5xgzkS+28jk14SRmBQ99FGW8BFPSvZlARnT6xbAwbXzbqSajp7DCsZeBq79s2JzsjIyk/Ng2I0FC72a4wtq19Q=";
    }

    @Override
    public String getFileName() {
        // The .glsl extension marks an OpenGL Shading Language source; this name is returned
        // alongside the encoded source above.
        return "t_move_fragment.glsl";
    }

}
