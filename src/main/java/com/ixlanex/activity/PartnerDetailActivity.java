/*
 * Reads a category id from the launching intent and loads that category's partners from
 * PartnerDatabase. Each partner becomes one multi-line text row in a plain list. The database is
 * opened through a new instance but queried and closed through static calls, so the open has to
 * come first.
 */
package com.ixlanex.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.ixlanex.model.ArticleInfo;
import com.ixlanex.partner.PartnerDatabase;
import com.ixlanex.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the partners of the category named by the keypartnerdetail_parner extra.
 */
public class PartnerDetailActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String categoryId = getIntent().getStringExtra(AppConfig.getInstance().keypartnerdetail_parner);

		new PartnerDatabase(this).open();
		// Passes 0 and the category's count, so the one request spans the whole category.
		List<ArticleInfo> partners = PartnerDatabase.getPartners(0,
				PartnerDatabase.countPartnersByCategory(categoryId), categoryId);
		PartnerDatabase.close();

		List<String> rows = new ArrayList<String>();
		// A null result leaves the list empty.
		if (partners != null) {
			for (ArticleInfo partner : partners) {
				// Joins six fields with newlines, so simple_list_item_1 shows each partner as one
				// text block.
				rows.add(partner.getName() + "\n" + partner.getDescription() + "\n" + partner.getPhone()
						+ "\n" + partner.getEmail() + "\n" + partner.getWebsite() + "\n" + partner.getSkypeName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
