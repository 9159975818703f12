package com.fentarel.ui.formelements;

import SelmeVel.dto.Category;

/**
 * A string item showing a category's name whose value is the Category itself.
 */
public class ComboBoxCategoryItem extends ListBoxStringItem
{
	private Category category;

	public ComboBoxCategoryItem(Category category)
	{
		super(category.name);
		this.category = category;
	}

	public Object getItem()
	{
		return category;
	}
}
