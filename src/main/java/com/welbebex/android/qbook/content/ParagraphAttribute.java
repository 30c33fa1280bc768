/*
 * Immutable formatting values for one paragraph. Every field is set once in the constructor, and
 * getAlignment returns the stored code unchanged, for example 1 for centered text.
 */
package com.welbebex.android.qbook.content;

/**
 * One row of paragraph_attributes. Alignment: 0 left, 1 center, 2 right, 4 natural.
 */
public class ParagraphAttribute extends AbstractQbookObject {

	/**
	 * Fixed, so serialized objects stay readable while the fields stay the same;
	 * AbstractQbookObject is Serializable.
	 */
	private static final long serialVersionUID = 10010010010013L;

	private final int assetId;
	private final int location;
	private final int length;
	private final int alignment;
	private final int indentFirst;
	private final int indentHead;
	private final int indentTail;

	public ParagraphAttribute(int id, int assetId, int location, int length, int alignment, int indentFirst, int indentHead, int indentTail) {
		super(id);
		this.assetId = assetId;
		this.location = location;
		this.length = length;
		this.alignment = alignment;
		this.indentFirst = indentFirst;
		this.indentHead = indentHead;
		this.indentTail = indentTail;
	}

	public int getAlignment() {
		return alignment;
	}
}
