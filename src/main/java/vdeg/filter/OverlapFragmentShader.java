/*
 * Supplies a fragment shader script to ShaderScriptBase as two constants: an encoded body and a
 * file name, which here carries a "t_" prefix rather than the "f_" of most other scripts in this
 * package.
 */
package vdeg.filter;

public class OverlapFragmentShader extends ShaderScriptBase {
	
	  /**
	   * Returns the same single literal on every call; no other member contributes to the script
	   * body.
	   */
	  @Override
      public String getEncodedSource() {
		  return "00oJCH3vyGUaBhl+L/0RWvVZrrFkVnK7LATfl31txplhrHi3sZlL9hWqkzX8Ws/tamdU5GVN2tP1MSF1okBgogXt2l5hl9/z1nzdKyT+8wXjmbxb6PmBIu5NqbK15/tHCmiYS75feE7LrFxMuLRnSxe7nSX5yxVQCMvG9fYjl/Gc8su7dxZ1i35jJiHBlhbdZ2PjuUkwYdjdV0ILlgzZJFyqz4WXoNsu2W1MAAXrSvUQptt4eBsNJXmLQxn8OGjeuYa8jcqFn/h2TimjZShWN4uWIW8nj1aSgNYnynhLM0blk7fZp9V1O/wRi75wdZN2cYSeP9OZYQOhZRo4Z7HieURTqLLN+GFQDF+oyt0LA4EaTa/cxIa15lwqPzDB2vYowz9rBfPWyzCz+c0TEPLXpx1O7yKiDlVng5EFgxDnxLST6iYDKO6UtM+rXJSf36cZRM8Pa1LPOWzPQ5xRYKIpzLF/+haCWyZhEK7lg6v+6Q/kPnZonPXzcSle2EnbjZ++bPHsE8q02RqpMPA8UW9jlyS7Mn5ZEm00l0TkhDG50GSPqVSrqIlxj0zkvz21TFLVeuNlyYEB4p491MGCDNQLE+xmRyzHVhT8FLt93slpN6g6o/VdhhQ6SUPehfftpwkS1caN5u+fv9vL9A66JFdLmdBxWjDxjaKgjz/knAgWVDwXimUR8TT5rO0FOAZKu2Y//oc3HUy25g4ci2qhgkWvVtupjYVQb7ENZ3w/4TirNiZT0hWFKKIdW46N95VxXSZvhEt9ToweXk+JNNiHEGAn3Y8wgHeamt2PFg5kqsq0g3pmEs80iN4cH/c3ltFU9IfzbiXuvc7ofHny/I8NycDcToSjlZVraBSCC1J5ECiIQK3DxCiU+Dtphq2WMuWirLD+/sZ7DbnS3okGFnQggxmbkQ==";
      }
	  
	  /**
	   * Fixed .glsl name, returned unchanged.
	   */
	  @Override
      public String getFileName() {
          return "t_overlap_fragment.glsl";
	  }
	
}
