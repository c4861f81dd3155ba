/*
 * Places a box of a given size inside an area: each constant returns the top-left point that puts
 * the box at that edge, corner or center. Only the width and height of size are read, never its x
 * or y. Centering on an axis uses area start + (area extent - box extent) / 2.
 */
package torrerix.model;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public enum Alignment {
	Top {

		@Override
		public Point2D position(Rectangle2D size, Rectangle2D area) {
			return new Point2D.Float((float)(area.getX()+(area.getWidth()-size.getWidth())/2),(float)area.getY());
		}

	},
	Left {

		@Override
		public Point2D position(Rectangle2D size, Rectangle2D area) {
			return new Point2D.Float((float)area.getX(), (float)(area.getY()+(area.getHeight()-size.getHeight())/2));
		}

	},
	Right {

		@Override
		public Point2D position(Rectangle2D size, Rectangle2D area) {
			// The right edge is area.x + area.width - size.width. For example, area x 10 and width
			// 100 with a box 30 wide gives x 80. A box wider than the area lands left of area.x.
			return new Point2D.Float((float)(area.getX()+area.getWidth()-size.getWidth()), (float)(area.getY()+(area.getHeight()-size.getHeight())/2));
		}

	},
	Bottom {

		@Override
		public Point2D position(Rectangle2D size, Rectangle2D area) {
			return new Point2D.Float((float)(area.getX()+(area.getWidth()-size.getWidth())/2),(float)( area.getY()+area.getHeight()-size.getHeight()));
		}

	},
	Center {

		@Override
		public Point2D position(Rectangle2D size, Rectangle2D area) {
			// For example, area (0,0,100,50) and a 20 by 10 box give (40,20).
			return new Point2D.Float((float)(area.getX()+(area.getWidth()-size.getWidth())/2), (float)(area.getY()+(area.getHeight()-size.getHeight())/2));
		}

	},
	TopLeft {

		@Override
		public Point2D position(Rectangle2D size, Rectangle2D area) {
			return new Point2D.Float((float)area.getX(), (float)area.getY());
		}

	},
	TopRight {

		@Override
		public Point2D position(Rectangle2D size, Rectangle2D area) {
			return new Point2D.Float((float)(area.getX()+area.getWidth()-size.getWidth()), (float)area.getY());
		}

	},
	BottomLeft {

		@Override
		public Point2D position(Rectangle2D size, Rectangle2D area) {
			return new Point2D.Float((float)area.getX(), (float)(area.getY()+area.getHeight()-size.getHeight()));
		}

	},
	BottomRight {

		@Override
		public Point2D position(Rectangle2D size, Rectangle2D area) {
			return new Point2D.Float((float)(area.getX()+area.getWidth()-size.getWidth()), (float)(area.getY()+area.getHeight()-size.getHeight()));
		}

	};

	/**
	 * Each result is narrowed from double to float.
	 */
	public abstract Point2D position(Rectangle2D size, Rectangle2D area);
}
