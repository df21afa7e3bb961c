/*
 * Wraps its text into lines in layoutContent and draws them in paintContent with the font and
 * colour taken from its style. setStyle copies the font and colour out of the style, so it (or
 * applyLayout) must run before layout, which measures with that font. A "\n" starts a new line and
 * words are added while the line fits the width; the widest line sets contentWidth. setText lays
 * the item out again at once only when its layout is still valid, otherwise the pending layout
 * picks up the new text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the item's width in its style's font and colour; "\n" starts a new line.
 */
public class TextItem extends FormItem
{
  public String text;
  public Font font;
  public int spacing;
  private int textColor;
  /**
   * Filled by layoutContent, one String per drawn line.
   */
  private Vector lines = new Vector();

  public TextItem(String label, String text)
  {
    this(label, text, 0, null);
  }

  public TextItem(String label, String text, ItemStyle style)
  {
    this(label, text, 0, style);
  }

  public TextItem(String label, String text, int mode, ItemStyle style)
  {
    super(label, 0, mode, style);
    this.text = text;
  }

  public void setText(String text)
  {
    this.text = text;
    // When the layout is already invalid the new text is only stored; the pending layout reads it.
    if (this.layoutValid) {
      this.layoutValid = false;
      relayout();
    }
  }

  public void setStyle(ItemStyle style)
  {
    super.setStyle(style);
    // getFont never gives null, so measuring and drawing always have a font.
    this.font = style.getFont();
    this.textColor = style.getTextColor();
  }

  public void applyLayout(ItemStyle style)
  {
    setStyle(style);
  }

  public void layoutContent(int width, int maxWidth)
  {
    this.lines.removeAllElements();
    this.contentWidth = 0;
    String rest = (this.text == null) ? "" : this.text;
    while (rest.length() > 0)
    {
      // "a\n\nb" gives the lines "a", "" and "b"; a final "\n", as in "a\n", adds no empty line,
      // since rest is then empty and the loop ends.
      int br = rest.indexOf('\n');
      String part = (br == -1) ? rest : rest.substring(0, br);
      rest = (br == -1) ? "" : rest.substring(br + 1);
      // words are added to the line while it fits; a word wider than the line stands alone
      String line = "";
      int pos = 0;
      while (pos < part.length())
      {
        // The search starts past pos, so every word after the first keeps its leading space: in
        // "ab cd" the words are "ab" and " cd".
        int end = part.indexOf(' ', pos + 1);
        if (end == -1)
          end = part.length();
        String word = part.substring(pos, end);
        if ((line.length() > 0) && (this.font.stringWidth(line + word) > width))
        {
          addLine(line);
          // trim drops the leading space the word carries, so a wrapped line does not start with a
          // blank.
          line = word.trim();
        }
        else
          line += word;
        pos = end;
      }
      addLine(line);
    }
    int count = this.lines.size();
    // Three lines in a 12-pixel font with spacing 2 give 3*12 + 2*2 = 40; null or empty text gives
    // no lines and height 0.
    this.contentHeight = (count == 0) ? 0 : count * this.font.getHeight() + (count - 1) * this.spacing;
  }

  private void addLine(String line)
  {
    this.lines.addElement(line);
    int w = this.font.stringWidth(line);
    if (w > this.contentWidth)
      this.contentWidth = w;
  }

  public void paintContent(int x, int y, int left, int right, Graphics g)
  {
    g.setFont(this.font);
    g.setColor(this.textColor);
    for (int i = 0; i < this.lines.size(); i++)
    {
      String line = (String)this.lines.elementAt(i);
      int lx = x;
      if (this.alignCenter)
        lx = left + (right - left - this.font.stringWidth(line)) / 2;
      else if (this.alignRight)
        lx = right - this.font.stringWidth(line);
      g.drawString(line, lx, y, Graphics.TOP | Graphics.LEFT);
      y += this.font.getHeight() + this.spacing;
    }
  }

  public String getTextLabel()
  {
    return "text";
  }
}
