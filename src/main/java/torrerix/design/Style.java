/*
 * Holds one named, serializable set of display settings: font, size, type and colour for text,
 * alignment and dp insets, plus two image slots, a normal and an active one, each with its own
 * fill mode, insets and alignment. Callers fill it through plain setters and read it back through
 * getters; only getFontType adds behaviour, by storing a default. equals and hashCode cover every
 * field, so two styles match only when all settings match, and toString exposes just the name.
 */
package torrerix.design;

import java.io.Serializable;

public class Style implements Serializable{
	/**
	 * The stream identifier is fixed at 1L, so streams written by an earlier shape of this class
	 * still load. Because the nearest non-serializable superclass is Object, the field
	 * initializers below do not run during deserialization, and any field absent from the stream
	 * stays null or zero.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returned as-is by toString, so it is what a list or combo box showing Style objects would
	 * display.
	 */
	private String name;
	private String font;
	/**
	 * A float, compared bit for bit in equals and hashCode rather than with ==.
	 */
	private float fontSize;
	private FontType fontType;
	private String color;
	/**
	 * New instances default to top-left text; a setter may still store null, which equals and
	 * hashCode handle as its own value.
	 */
	private HorizontalAlignment horizontalAlignment = HorizontalAlignment.Left;
	private VerticleAlignment verticleAlignment = VerticleAlignment.Top;
	/**
	 * Each instance gets its own fresh Inset here, and the getter hands back this held object
	 * rather than a copy.
	 */
	private Inset textDpInset = new Inset();
	
	private String imageNormal;
	/**
	 * Both image slots start stretched and centred, with their own fresh Inset objects, so normal
	 * and active settings never share an instance by default.
	 */
	private FillMode imageNormalFillMode = FillMode.Stretch;
	private Inset imageNormalInset = new Inset();
	private Inset imageNormalDpInset = new Inset();
	private HorizontalAlignment imageNormalHorizontalAlignment = HorizontalAlignment.Center;
	private VerticleAlignment imageNormalVerticleAlignment = VerticleAlignment.Center;

	private String imageActive;
	private FillMode imageActiveFillMode = FillMode.Stretch;
	private Inset imageActiveInset = new Inset();
	private Inset imageActiveDpInset = new Inset();
	private HorizontalAlignment imageActiveHorizontalAlignment = HorizontalAlignment.Center;
	private VerticleAlignment imageActiveVerticleAlignment = VerticleAlignment.Center;
	
	/**
	 * Null by default and stored exactly as given; this class never reads or parses it.
	 */
	private String useRegEx = null;
	
	public String getFont() {
		return font;
	}
	public void setFont(String font) {
		this.font = font;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public float getFontSize() {
		return fontSize;
	}
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	/**
	 * The first read on a null field writes FontType.Normal into it, so the getter changes state.
	 * equals and hashCode read the field directly, so a style whose fontType is still null only
	 * matches one holding Normal after this getter has run on it.
	 */
	public FontType getFontType() {
		if (fontType==null){
			fontType=FontType.Normal;
		}
		return fontType;
	}
	public void setFontType(FontType fontType) {
		this.fontType = fontType;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	/**
	 * Hands back the held Inset itself, so changes made through the result are seen by this style
	 * and by its equals and hashCode.
	 */
	public Inset getTextDpInset() {
		return textDpInset;
	}
	public void setTextDpInset(Inset textDpInset) {
		this.textDpInset = textDpInset;
	}
	public String getImageNormal() {
		return imageNormal;
	}
	public void setImageNormal(String imageNormal) {
		this.imageNormal = imageNormal;
	}
	public String getImageActive() {
		return imageActive;
	}
	public void setImageActive(String imageActive) {
		this.imageActive = imageActive;
	}
	public HorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}
	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
	public VerticleAlignment getVerticleAlignment() {
		return verticleAlignment;
	}
	public void setVerticleAlignment(VerticleAlignment verticleAlignment) {
		this.verticleAlignment = verticleAlignment;
	}
	public String getUseRegEx() {
		return useRegEx;
	}
	public void setUseRegEx(String useRegEx) {
		this.useRegEx = useRegEx;
	}
	public FillMode getImageNormalFillMode() {
		return imageNormalFillMode;
	}
	public void setImageNormalFillMode(FillMode imageNormalFillMode) {
		this.imageNormalFillMode = imageNormalFillMode;
	}
	public Inset getImageNormalInset() {
		return imageNormalInset;
	}
	public void setImageNormalInset(Inset imageNormalInset) {
		this.imageNormalInset = imageNormalInset;
	}
	public Inset getImageNormalDpInset() {
		return imageNormalDpInset;
	}
	public void setImageNormalDpInset(Inset imageNormalDpInset) {
		this.imageNormalDpInset = imageNormalDpInset;
	}
	public HorizontalAlignment getImageNormalHorizontalAlignment() {
		return imageNormalHorizontalAlignment;
	}
	public void setImageNormalHorizontalAlignment(
			HorizontalAlignment imageNormalHorizontalAlignment) {
		this.imageNormalHorizontalAlignment = imageNormalHorizontalAlignment;
	}
	public VerticleAlignment getImageNormalVerticleAlignment() {
		return imageNormalVerticleAlignment;
	}
	public void setImageNormalVerticleAlignment(
			VerticleAlignment imageNormalVerticleAlignment) {
		this.imageNormalVerticleAlignment = imageNormalVerticleAlignment;
	}
	public FillMode getImageActiveFillMode() {
		return imageActiveFillMode;
	}
	public void setImageActiveFillMode(FillMode imageActiveFillMode) {
		this.imageActiveFillMode = imageActiveFillMode;
	}
	public Inset getImageActiveInset() {
		return imageActiveInset;
	}
	public void setImageActiveInset(Inset imageActiveInset) {
		this.imageActiveInset = imageActiveInset;
	}
	public Inset getImageActiveDpInset() {
		return imageActiveDpInset;
	}
	public void setImageActiveDpInset(Inset imageActiveDpInset) {
		this.imageActiveDpInset = imageActiveDpInset;
	}
	public HorizontalAlignment getImageActiveHorizontalAlignment() {
		return imageActiveHorizontalAlignment;
	}
	public void setImageActiveHorizontalAlignment(
			HorizontalAlignment imageActiveHorizontalAlignment) {
		this.imageActiveHorizontalAlignment = imageActiveHorizontalAlignment;
	}
	public VerticleAlignment getImageActiveVerticleAlignment() {
		return imageActiveVerticleAlignment;
	}
	public void setImageActiveVerticleAlignment(
			VerticleAlignment imageActiveVerticleAlignment) {
		this.imageActiveVerticleAlignment = imageActiveVerticleAlignment;
	}
	/**
	 * Returns null when no name has been set, and two different styles with the same name print
	 * the same.
	 */
	@Override
	public String toString() {
		return name;
	}
	/**
	 * Folds all 21 fields in a fixed order as result = 31 * result + fieldHash, where null adds 0.
	 * For example, with color and font both null, the first two steps give 31 * 1 + 0 = 31 and
	 * then 31 * 31 + 0 = 961. Int overflow simply wraps. Any field added to equals must also be
	 * added here, or equal styles could hash apart.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		result = prime * result + ((font == null) ? 0 : font.hashCode());
		// floatToIntBits keeps this hash in step with equals: all NaNs give the same bits, while
		// 0.0f and -0.0f give different ones.
		result = prime * result + Float.floatToIntBits(fontSize);
		result = prime * result + ((fontType == null) ? 0 : fontType.hashCode());
		result = prime
				* result
				+ ((horizontalAlignment == null) ? 0 : horizontalAlignment
						.hashCode());
		result = prime * result
				+ ((imageActive == null) ? 0 : imageActive.hashCode());
		result = prime
				* result
				+ ((imageActiveDpInset == null) ? 0 : imageActiveDpInset
						.hashCode());
		result = prime
				* result
				+ ((imageActiveFillMode == null) ? 0 : imageActiveFillMode
						.hashCode());
		result = prime
				* result
				+ ((imageActiveHorizontalAlignment == null) ? 0
						: imageActiveHorizontalAlignment.hashCode());
		result = prime * result
				+ ((imageActiveInset == null) ? 0 : imageActiveInset.hashCode());
		result = prime
				* result
				+ ((imageActiveVerticleAlignment == null) ? 0
						: imageActiveVerticleAlignment.hashCode());
		result = prime * result
				+ ((imageNormal == null) ? 0 : imageNormal.hashCode());
		result = prime
				* result
				+ ((imageNormalDpInset == null) ? 0 : imageNormalDpInset
						.hashCode());
		result = prime
				* result
				+ ((imageNormalFillMode == null) ? 0 : imageNormalFillMode
						.hashCode());
		result = prime
				* result
				+ ((imageNormalHorizontalAlignment == null) ? 0
						: imageNormalHorizontalAlignment.hashCode());
		result = prime
				* result
				+ ((imageNormalInset == null) ? 0 : imageNormalInset.hashCode());
		result = prime
				* result
				+ ((imageNormalVerticleAlignment == null) ? 0
						: imageNormalVerticleAlignment.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((textDpInset == null) ? 0 : textDpInset.hashCode());
		result = prime * result
				+ ((useRegEx == null) ? 0 : useRegEx.hashCode());
		result = prime
				* result
				+ ((verticleAlignment == null) ? 0 : verticleAlignment
						.hashCode());
		return result;
	}
	/**
	 * Checks the same 21 fields as hashCode. Strings and Insets use equals with an explicit null
	 * branch, while the alignment, fill-mode and font-type fields are compared by reference. The
	 * getClass test means a subclass instance never equals a plain Style, which keeps the check
	 * symmetric.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Style other = (Style) obj;
		if (color == null) {
			if (other.color != null)
				return false;
		} else if (!color.equals(other.color))
			return false;
		if (font == null) {
			if (other.font != null)
				return false;
		} else if (!font.equals(other.font))
			return false;
		// Bitwise comparison, so a NaN size equals another NaN size, but 0.0f and -0.0f count as
		// different.
		if (Float.floatToIntBits(fontSize) != Float
				.floatToIntBits(other.fontSize))
			return false;
		// Compared by reference without calling getFontType, so a null fontType here stays null
		// and does not take the Normal default.
		if (fontType != other.fontType)
			return false;
		if (horizontalAlignment != other.horizontalAlignment)
			return false;
		if (imageActive == null) {
			if (other.imageActive != null)
				return false;
		} else if (!imageActive.equals(other.imageActive))
			return false;
		if (imageActiveDpInset == null) {
			if (other.imageActiveDpInset != null)
				return false;
		} else if (!imageActiveDpInset.equals(other.imageActiveDpInset))
			return false;
		if (imageActiveFillMode != other.imageActiveFillMode)
			return false;
		if (imageActiveHorizontalAlignment != other.imageActiveHorizontalAlignment)
			return false;
		if (imageActiveInset == null) {
			if (other.imageActiveInset != null)
				return false;
		} else if (!imageActiveInset.equals(other.imageActiveInset))
			return false;
		if (imageActiveVerticleAlignment != other.imageActiveVerticleAlignment)
			return false;
		if (imageNormal == null) {
			if (other.imageNormal != null)
				return false;
		} else if (!imageNormal.equals(other.imageNormal))
			return false;
		if (imageNormalDpInset == null) {
			if (other.imageNormalDpInset != null)
				return false;
		} else if (!imageNormalDpInset.equals(other.imageNormalDpInset))
			return false;
		if (imageNormalFillMode != other.imageNormalFillMode)
			return false;
		if (imageNormalHorizontalAlignment != other.imageNormalHorizontalAlignment)
			return false;
		if (imageNormalInset == null) {
			if (other.imageNormalInset != null)
				return false;
		} else if (!imageNormalInset.equals(other.imageNormalInset))
			return false;
		if (imageNormalVerticleAlignment != other.imageNormalVerticleAlignment)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (textDpInset == null) {
			if (other.textDpInset != null)
				return false;
		} else if (!textDpInset.equals(other.textDpInset))
			return false;
		if (useRegEx == null) {
			if (other.useRegEx != null)
				return false;
		} else if (!useRegEx.equals(other.useRegEx))
			return false;
		if (verticleAlignment != other.verticleAlignment)
			return false;
		// Reached only when none of the 21 field checks found a difference.
		return true;
	}
	
	
}
