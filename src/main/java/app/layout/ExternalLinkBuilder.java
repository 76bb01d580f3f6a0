package app.layout;


/**
 * Builds the relationships of a part, including those of its external links.
 */
class ExternalLinkBuilder {
	ExternalLink[] links;
	AbstractPart owner;

	String path, id, type;

	/**
	 * Creates a new ExternalLinkBuilder.
	 */
	ExternalLinkBuilder(AbstractPart owner) {
		path = id = type = null;
		this.owner = owner;
	}

	/**
	 * Collects the external links of the owning part's source, copies the
	 * cached relations and, when enabled, adds a relation for each external
	 * link that has a path. Returns <code>null</code> when there is no
	 * relation at all.
	 */
	Relationships buildExternalRelations(boolean build) {
		int i;
		Relationships extRelations = null;

		// External links are added to the relations only when this option is on.
		boolean notifyIncompatible = owner.host.workbook.saveOptions
				.isNotifyIncompatible();

		Codec source = owner.codec;
		if (source != null) {
			switch (source.getKind()) {
			// Kind 4 gives one link per entry and kind 1 a single link. Any other kind leaves
			// links as it was before this call.
			case 4: {
				ExternalBookBlock book = (ExternalBookBlock) owner.codec;
				links = new ExternalLink[book.filters.length];
				for (i = 0; i < links.length; i++)
					links[i] = new ExternalLink(book.filters[i].source);
				break;
			}

			case 1: {
				links = new ExternalLink[1];
				links[0] = new ExternalLink((CommentNode) owner.codec);

				break;
			}

			default:
				break;
			}

		}

		// incorporate current relations
		if (owner.cache != null && owner.cache.size() > 0) {
			extRelations = new Relationships();
			extRelations.putAllMap(owner.cache);
		}

		// if notifyIncompatible add external relations
		if (notifyIncompatible && links != null) {
			for (i = 0; i < links.length; i++) {
				// Links with an empty path get no relation and keep their previous relationId.
				if (!StringUtil.isEmpty(links[i].path)) {
					if (extRelations == null)
						extRelations = new Relationships();
					String relType_ = links[i].relationType;
					// The xlPathMissing type is kept as it is. Any other type becomes
					// externalLinkPath.
					Relationship relx = extRelations.allocate(!"http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlPathMissing".equals(relType_) ? "http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath"
							: "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlPathMissing", links[i].path,
							"External");
					links[i].relationId = relx.id;
				}
			}
		}

		// The result is null when the cache is empty and no link was added.
		return extRelations;
	}

}
