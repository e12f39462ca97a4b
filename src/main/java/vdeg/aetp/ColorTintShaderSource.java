/*
 * Supplies a fixed source string and the file name ae_color_tint_fragment.glsl through the two
 * methods the base script class asks for. Nothing is computed, and each call returns the same
 * constants.
 */
package vdeg.aetp;

public class ColorTintShaderSource extends AbstractShaderScript {
    @Override
    public String getSource() {
        // The text is kept exactly as stored; any change to it alters what the base class receives
        // as source.
        return "00oJCH3vyGUaBhl+L/0RWvVZrrFkVnK7LATfl31txpmegtyXGKtvonJDW2Q8KNejk/0VHB1WSBtARxKxoHE8xYWBdNQ9EBsuBkGrMwcAIXaSdOtyWuAo66bxwaObv6SFKJF0+7Tje9j1womggQ0alA1jWoGbZh/XP/XB1H6Asw8iUyTZFUvl0Gla7iBru6npYfRJZ6CO+93fLs1ai5J+g6vW+4Oi7kdTkEX1OpAsvx9Rq5Pr3HuUFyl/D0zoXANQRnBrCvN6r4j41p01RaVSsLNWAY1d5R+Qw2ep+Fw5lVGByKwyy2mXHlbwpM7gDilA+GH4IOs7yMthnpi523xO/p/3WqWHO1eIAZ32UP3Z12P90qn8PKHBw3xQ5h6WLD2NKcJq29dvZkYzZGsnf9MUpqfLf/V5hITFupemS+PNAaO1eGEcNrq31NfkcDSqjD8SNMkiACE2fQq8SCIbd9B5fLzyiA59HLVLJJEmHodGuOQjxP3MJVk7spZMJr22xxK0dxGin5OWcD6QeqsAsvPvZZ+ifKMt7KPEqdeN/HAtNTprBZzwBaSBSs0wdQ4nri1KNqiHD8rM5d63cihuFDVDlAE7I3NB2AudELCN6FSRpKpcD8yuXJjlCVH4LzIF2XqkfSDTzkqJStHHx0Wxxe7lthBg5TJPh0x0mZa+wH/ILLRmJgn1quD7jgFty1JuTNnIDBzBmXtuIHJ7x8iELf41d20evxtgDjjrEySUvnVUpJLAyS7VDx1HUryRkNPyNO+veCaZ8Y5YHBiyAu4YsKK9APga7EZTCR7EafgntZhTuZzU98A/L30m+oMQzIANeYs5uiviSbLlnWYJRqfNzgSuNMRAYlyebeg5HsQsqCDJv5KBhL9M7+qi9ALFs14Ih+sJX77xPQJL7OBrcgO2UFzpJg==";
    }

    @Override
    public String getFileName() {
        // Name that pairs with the source string above.
        return "ae_color_tint_fragment.glsl";
    }
}
