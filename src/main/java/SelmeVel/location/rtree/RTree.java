/*
 * Reads a spatial index tree from a DataInputStream and answers point and rectangle queries on it.
 * createFromNode reads a node's bounding box and type byte. It then reads either one map item for
 * a leaf, or a child count and that many nodes, read recursively in stream order. Each query skips
 * a node whose box misses the target; otherwise it adds a leaf's single item or recurses into
 * every child, gathering results in the caller's Vector.
 */
package SelmeVel.location.rtree;

import SelmeVel.geometry.FixedPointCoordinate;
import SelmeVel.geometry.Polygon;
import SelmeVel.geometry.Rectangle;
import SelmeVel.trfs.TrfsArchiveException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class RTree
{
	/**
	 * Packed kind: the low two bits are 0 for a leaf and 1 for a structural node; bit 2 set marks
	 * an area, and bit 3 set marks an advert.
	 */
	int nodeType;
	RTree rootNode;
	Vector childNodes;
	Rectangle boundingBox;

	public RTree(int nodeType, Rectangle boundingBox, Vector childNodes)
	{
		this.nodeType = nodeType;
		this.boundingBox = boundingBox;
		this.childNodes = childNodes;
	}

	public boolean isLeafNode()
	{
		return (nodeType & 0x03) == 0;
	}

	public boolean isStructuralNode()
	{
		return (nodeType & 0x03) == 1;
	}

	public boolean isAreaNode()
	{
		return ((nodeType >> 2) & 0x01) == 1;
	}

	public boolean isPointNode()
	{
		return ((nodeType >> 2) & 0x01) == 0;
	}
	
	public boolean isAdvertNode()
	{
		return ((nodeType>>3) & 0x01) == 1;
	}

	public final Rectangle getBoundingBox()
	{
		return boundingBox;
	}

	public static RTree createFromNode(DataInputStream stream) throws IOException, TrfsArchiveException
	{
		Vector nodes = new Vector();
		int nodeType = 0;

		Rectangle rect = new Rectangle(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
		nodeType = stream.readByte();

		if ((nodeType & 0x03) == 0)
		{
			// Drops the two leaf bits. For example, a type byte of 12 gives 12 >> 2 = 3,
			// GREATERLOCATION_ADVERT, and isAreaNode and isAdvertNode then both return true.
			int type = nodeType >> 2;
			switch (type)
			{
				case RType.INTELLIPOINT:
				case RType.INTELLIPOINT_ADVERT:
				{
					short poiID = stream.readShort();
					int latitude = stream.readInt();
					int longitude = stream.readInt();
					String name = stream.readUTF();

					RTreeMapItem mapItem = null;
					if(type == RType.INTELLIPOINT)
					{
						mapItem = new RTreePOI(poiID, name, latitude, longitude);
					}
					else if(type == RType.INTELLIPOINT_ADVERT)
					{
						mapItem = new RTreePOIAdvert(poiID, name, latitude, longitude);
					}
					nodes.addElement(mapItem);
					break;
				}

				case RType.GREATERLOCATION:
				case RType.GREATERLOCATION_ADVERT:
				{
					short areaID = stream.readShort();
					byte areaPointCount = stream.readByte();
					Vector vertices = new Vector(areaPointCount);

					for (int i = 0; i < areaPointCount; i++)
					{
						vertices.addElement(new FixedPointCoordinate(stream.readInt(), stream.readInt()));
					}
					Polygon poly = new Polygon(vertices);

					String name = stream.readUTF();

					RTreeMapItem mapItem = null;
					if(type == RType.GREATERLOCATION)
					{
						mapItem = new RTreeArea(areaID, name, poly);
					}
					else if(type == RType.GREATERLOCATION_ADVERT)
					{
						mapItem = new RTreeAreaAdvert(areaID, name, poly);
					}
					
					nodes.addElement(mapItem);
					break;
				}

				default:
				{
					throw new TrfsArchiveException("Something wrong in Spatial Index");
				}
			}
		}
		else if ((nodeType & 0x03) == 1)
		{
			// Read as a signed byte. Each child is a whole node parsed recursively, so its bytes,
			// subtree included, come before the next sibling's.
			byte childCount = stream.readByte();
			for (int i = 0; i < childCount; i++)
			{
				nodes.addElement(RTree.createFromNode(stream));
			}
		}
		else
		{
			// Any other low-bit value still yields a node, with no children and nothing more read.
			System.out.println("Unknown node: " + nodeType);
		}

		RTree tree = new RTree(nodeType, rect, nodes);

		return tree;
	}

	/**
	 * Area leaves need the point inside their polygon as well as the box; point leaves need only
	 * the box. The returned count is the whole bag, including items added before the call.
	 */
	public int getItemsAt(FixedPointCoordinate coord, Vector bag, int filter)
	{
		if (!boundingBox.contains(coord))
			return 0;

		if (isLeafNode())
		{
			if (isAreaNode())
			{
				RTreeArea areaNode = (RTreeArea) childNodes.firstElement();
				if (areaNode.getRegion().contains(coord)) bag.addElement(areaNode);
			}
			else
			{
				bag.addElement(childNodes.firstElement());
			}
		}
		else if(isStructuralNode())
		{
			Enumeration e = childNodes.elements();
			while (e.hasMoreElements())
			{
				RTree child = (RTree) e.nextElement();
				child.getItemsAt(coord, bag, filter);
			}
		}

		return bag.size();

	}

	/**
	 * Leaves are kept on box intersection alone; an area's polygon is not tested here.
	 */
	public void getItemsIn(Rectangle rectangle, Vector bag)
	{
		if (!boundingBox.doesIntersect(rectangle))
		{
			return;
		}

		if (isLeafNode())
		{
			bag.addElement(childNodes.firstElement());
		}
		else if (isStructuralNode())
		{
			Enumeration e = childNodes.elements();

			while (e.hasMoreElements())
			{
				RTree child = (RTree) e.nextElement();
				child.getItemsIn(rectangle, bag);
			}
		}

	}

	public String toString()
	{
		if (isLeafNode())
		{
			return childNodes.firstElement().toString() + " " + this.boundingBox.toString();
		}
		else
		{
			String str = " ";
			Enumeration e = childNodes.elements();
			while (e.hasMoreElements())
			{
				str += e.nextElement().toString() + " ";
			}

			return str;
		}
	}
}
