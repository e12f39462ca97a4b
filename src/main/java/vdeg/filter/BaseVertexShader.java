/*
 * Holds one encoded script as a string constant and reports its GLSL file name. Decryption happens
 * only in the inherited getScript, not here.
 */
package vdeg.filter;

public class BaseVertexShader extends ShaderScriptBase {

    @Override
    public String getEncodedSource() {
        return "00oJCH3vyGUaBhl+L/0RWs9OQULDZt/PYTy5RkiFnRVyS/eReiVAKss6KBopsUHvdr9PZS30jGhT1rX7dmt5iKc+GpBnAiQN/hrCkRUJ9UOyoGAaZkoeXdh6noZ6VTrzFeKt2Lx96QYIumzPz3yln24aKoorQ5s1Fzp+50yFbvEjSazL0Y7MJ4eUL2O6e1ewuSkUOSBIX0YxjI8yP2vRAu2LBwSyo8JY+JeWYtx6FNtzIrtIlmj92o5Rweii7jLE8csp9Cobc1NJDihiRP/6ngpNJPJD4Haktf0AM4RW6fc=";
    }

    @Override
    public  String getFileName() {
        return "base_vertex.glsl";
    }
}
