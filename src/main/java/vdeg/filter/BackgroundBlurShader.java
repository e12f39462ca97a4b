/*
 * Supplies ShaderScriptBase with a shader script through two overrides: a fixed file name ending
 * in .glsl and an encoded source string. The class holds no state, so both methods return the same
 * constants on every call.
 */
package vdeg.filter;

public class BackgroundBlurShader extends ShaderScriptBase {
    @Override
    public String getFileName() { return "f_background_blur_fragment.glsl"; }
    @Override
    public String getEncodedSource() {
        return "OzFf6Qi5K8aEjeEY+XZ/5JSCSqqFgO10ydq6TyH9/oYOjtl2uKsZ2QXT1PfUvk9JJ4/yKtGVc685PAT4lL4c0HTAxot7YJSIPLN7X2G+fk4zrxYehHcj+9DQDrOR3zFllBVZYv89/idQH/+CYZRQOLCgpRQYfmIuNdf4vFP22ZU2/Hookho1VZg5cQDzli3ekJy9IV17Gy9laagelJ8H6bnvPY3tna5xRPFY6Zsg4d6ZNXWkX+FthpLT6KyqVlNahkJ3+6pCEmfujQl6fx45dfngln+03YMqI4PBb59eymelopcdCVXyuNqaMWTqCUImH317A65va8fVDERS3MI3J5kcu1YjAHKUopMIUtKyD/pdhf0+qNmkDs9rt8XKrvR1G0ov4ixKrg6jqWgOkrSvWnIAgOg1uFu0r4KVEv7LGQzD0zH22z/+GOdCoI1Ei69O5+zbXDyzYpG6oQjzPKd7DrtdXXmwLihC94oMgwi9Ge0Bfj0LV6ln1v14JK2L5XrpLZVMhqXaU604/gBezQ/uSdiaPtLdAXLDJZQtIKHN4r9iCdDw4C0ZEKDzZcPy16JHlS45Lkh6vcO6bC9LTqnAXBxeSXTcAf7LDD/Km8y27lwNiGjHhRDNgH46IYVRgDq0jCs9UcgjIitwLhGa48PXt1DitFbhuZzbgX1+d6Ui3yD/gnkQc+9XdDjyth4RW9scLSmNskDXyQTs5hTqdIx1eKVSxfMiUgQwPeiwTKuO20riwAlpUTEQU1GENW3PmeM8xKENqA2EY2fQY1YZbTe87QCh+O9gCAtRvEge2It3/3t+Hr5+osxfigf8RL/3cuV2pmUyYRDvJJFiRY/jdjCQU6rqSGef6S6g25GH6lwelWPs/DZ/Pi/Jvs2MzVwD5hVlfwiuMDx0JnDreUHgxjluNcXYygiwwZvXuOn3ldmwN4YzlkvwdFqaUekRvrfseo4QsBf6OFc26O3wRsH2/uFWm1wY5yjD0yEBQpAMclkXHuX1ZGPCTMH5S5Cd3J4JOsYV6euZJ/jJUxM0Rq66NMxnYMZasrGq+SjKCBsHyJ83aX2sdaCJrbID1R5IKwLmcQYj5qimzNahUb9M0k4fU8lHIEfIRrrLENr6GqWRiMCkXVA=";
    }
}
