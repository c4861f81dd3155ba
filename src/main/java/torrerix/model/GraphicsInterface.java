/*
 * Drawing surface passed to LuaInterface.rePaint. It mixes state setters for color, line width,
 * image alpha and render quality with drawing of shapes, images and text at integer coordinates.
 * CreateSubGraphics returns another surface for a sub-rectangle, and IsVisable tests a rectangle.
 */
package torrerix.model;

public interface GraphicsInterface {
	public void SetColor(double r, double g, double b, double a);
	public void FillCircle(int x, int y, int r);
	public void DrawCircle(int x, int y, int r);
	public void FillRect(int x, int y, int width, int height);
	public void DrawLine(int x1, int y1, int x2, int y2);
	public void DrawRect(int x, int y, int width, int height);
	public void DrawImageStretch(String name, int x, int y, int scaledWidth, int scaledHeight);
	public void SetLineWidth(double size);
	/**
	 * pos is an Alignment, whose position method works out a top-left point from a size and an
	 * area.
	 */
	public void DrawText(String text, String alignment, float paint, int x, int y, int width, int height, Alignment pos, boolean centered);
	public void DrawImage(String name, int x, int y);
	public void DrawImageCut(String name, int cutX, int cutY, int cutWidth, int cutHeight, int x, int y, int width, int height, int scaleWidth, int scaleHeight, int offsetWidth, int offsetHeight);
	public void DrawImagePiece(String name, int centerX, int centerY, int width, int height, int startAngle, int endAngle, int rotate, int invert);
	public GraphicsInterface CreateSubGraphics(int left, int top, int width, int height);
	public boolean IsVisable(int left, int top, int width, int height);
	public void SetImageAlpha(double alpha);
	public void SetRenderQuality(boolean good, int premium);
	public void ResetRenderQuality();

}
