/*
 * Supplies a fragment shader script to ShaderScriptBase as two constants, an encoded body and a
 * file name. The class has no fields or constructor of its own, so an instance behaves the same
 * whenever and however often it is asked. Its file name differs from the plain mosaic script's,
 * which lets the two be told apart by name even though both are fragment scripts in this package.
 */
package vdeg.filter;

public class MosaicDeleteWatermarkFragmentShader extends ShaderScriptBase {
	
	  /**
	   * The body is a single literal returned unchanged; replacing the shader means replacing the
	   * entire string, because no other member adds to it.
	   */
	  @Override
      public String getEncodedSource() {
		  return "OzFf6Qi5K8aEjeEY+XZ/5CfZtV+wbySoc44T27/qzvXtVNbQw+MbTkiGBBnHRYiEZdPS1+wwifBCjmIhPTpT73epwhmIwxJP2VA9O4jkWQ5p2G25Q4QB0XSH3v+EDVgf9M/aiIBwYRtfuAqDDa44U1DzmHDp6LLBKrrW/n4Ru4A0dgY2mxH4L/1XzOL+xVq04LnXri1UfdY7z/L4ODHneo+IpQEKOh4MlOTXrXA60Q//PtSG9rqXqIZsAbLVi+3y2pr4Ngt42FsGKTsGg9nRAFX1lwLEtlUp3d8Tb8XwrRHm0gC8/OnIRBYQl9y03iTXCVYcxQligMSJWzBtGyBJ+B5EJETajDMNCzzmNGNSClL5HqPqQw4aEv2zvFFkZdmOSqtzKagMufUj79JxwNZQmWidrt0ByTjxkDsKI9jkavxFvF3ki50fpvtAcoMW5XPg8u5pe5QVo/ZUmSs7ZTj0224uQ4aN7VdVMeO+z3s03TKHiYdcIAdrk2A+TGsrMlKA3adwcnBM3Di13O+dZiJyfjqHf09+vGX8Ox6gFrRYN0xizLbFohkvvUKrVNVK0yCPQBK1Je6lSpMlvl2TBmllf0ML6ZwtfPZwmsqMLF+fTaJpwQcUT8MYsdUoKsla7RVH+fiBvjLClN0c9aMfwA4Ie3FVFA+W4UnsCLbBrek2ea0L6iIvfR/sDykDU3Mcq9B6dxF5RWujsPPdMfOLyG3Fo6pTmmqQIAPdfzosDjvzETUptUW5a8r5YCE0YpRWg31sqyieUxiWp176Qv3lvjvrHw1EdnJE9whK1F/z8AruD6jRjjbPLBuGO6oEpF3xiWm55aON9T7uTrQYnkxFCtasL6moOQlA4uQNSB/OF0HnlEfbIQdfQUySeQ/Pthz27sJB37b3PUqGMxpqTebuq92dCnOnbAnxEVP6MhcYflUKGTvo2fgdt3WLrVdjzzdig6RYNgId4q4K593PA93YSTb7FZVXTjmvxWZBSqzWOWqAJ9C083gmIYHCEBA8NQe2nw8Ck/UfwNEN6oeJm1QUyXH5Fw/4cPxGBSfUsZl322aQW33AvDoQ1sCkvPlQIPhl2cFBz4MYcoazUvu2g3k0ejeI43UVKehLNxNWC18AyzIQ8Zu5sfF5u1TQ9IHljzjupcf6Kqr58OavYmDmdWJ/PoD5zJ29xti+6xY4/qdqQaAq9lPOwC2jBCmaOPEIntO3y0F5kG75Vy6ueQUG8qs/V59c+ue8F/E46/Qo2GebBgyfNgVOUgp0baJ8Uj+P0SoXNamTV29mBI7CQUHI6bbshG2SEUNZX/Gwt78U+B1O9LAy/b7rpYRNsf/M4zV9tyIq8e258PKGbXZrKsMjF7DfCUjl2s2d+qkwAZR0VK/JRERo9QitKdBBAdEvZFdccWVBeftAY0gjeFQOL8zByQ2uZaDEZr79+BO9D9KpaAOkwslriHrtsql0DTKkHb7zaXe23toEgQtgM6c0BJJ2zLlWo7/gEY9H0dndM4E0ET8YwA5pWGQrSKExsspr31wZ0bbf7FV26glPaN1g5q3dDhS7LBTdz0BcyMG2vjsYtG4orglKvxQFyPwedUBrjJETg9o+HtZg5ejvwBASVqVgjRMPl176oJyQUpbcQShKa8r77ug6mWrx52YozMqB9tAygqQaGc0Rt8qTYacxDIMWITCh9s06BLq93Ydfh9jUBBdHTqc3y5rOu+6wxxpDOVUW1CFventlvChQBZHpW/guJSwcMhLzFA==";
      }
	  
	  /**
	   * Constant .glsl name, the same on every call.
	   */
	  @Override
      public String getFileName() {
          return "f_mosaic_del_water_mark_fragment.glsl";
	  }
	
}
