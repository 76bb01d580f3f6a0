/*
 * Writes a workbook package and encrypts it when a password applies. writeTo picks the password,
 * writes the plain package into an in-memory buffer and encrypts it. It then saves the encryption
 * info and the encrypted bytes as two streams of a block container. Without a password, the
 * package goes straight to the output. writeExtras sets the header level, and writePartNames
 * copies extra folders and parts from the existing parts.
 */
package app.layout;

class EncryptedPackageWriter extends PartUtil {
    EncryptedPackageWriter(Context2 context, boolean encrypted, DocumentNode2 document) {
        super(context, document);
        this.document = document;
        this.encrypted = encrypted;
        this.blockSize = 16;
    }

    @Override
    void writeExtras() {
        super.writeExtras();
        // A document that is also an Options supplies the header level; otherwise level 6 is used.
        Options options = ObjectLookup.castOrNull(this.document, Options.class);
        if (options != null) {
            this.header.setLevel(options.maxLevel);
        } else {
            this.header.setLevel(6);
        }

    }

    @Override
    public void writeTo(app.core.ByteStream out) {
        SectionInfo info = this.workbook.getSectionInfo();
        String password = info.getPassword();
        // With no password set, a section that is protected and structure-protected, and nonzero
        // low 16 bits in the stored hash, a fixed built-in password is used so the output is still
        // encrypted.
        if (sheet.engine.core.support.util.TextUtil.isEmpty(password) && info.isProtected() && info.isStructureProtected() && (this.workbook.getProtection().passwordHash.value() & 0xffff) != 0) {
            password = "VelvetSweatshop";
        }

        if (!sheet.engine.core.support.util.TextUtil.isEmpty(password)) {
            // Buffering hands encrypt the whole package in one piece; the seek back to 0 makes it
            // read from the start.
            ByteBuffer2 plain = new ByteBuffer2();
            this.writePackage(plain);
            plain.seek(0L, 0);
            PackageEncryptor encryptor = new PackageEncryptor(password, info.getEncryptionSettings());
            ByteBuffer2 encryptionInfo = encryptor.createEncryptionInfo();
            ByteBuffer2 encryptedPackage = encryptor.encrypt(plain);
            // The saved output is a container holding the EncryptionInfo and EncryptedPackage
            // streams instead of the plain package.
            app.core.BlockContainer container = new app.core.BlockContainer(GuidConstants.storageGuid);
            container.getRoot().addStream("EncryptionInfo", encryptionInfo);
            container.getRoot().addStream("EncryptedPackage", encryptedPackage);
            container.save(out);
        } else {
            this.writePackage(out);
        }

    }

    @Override
    void writePartNames() {
        // Nothing is copied when there are no existing parts. Custom UI, revision and metadata
        // parts are copied only when present; the model folder and the two binary parts are always
        // attempted.
        if (this.parts != null) {
            if (this.workbook.getCustomUi() != null && this.workbook.getCustomUi().length() > 0) {
                this.copyFolder("customUI/_rels/");
                this.copyFolder("customUI/images/");
            }

            Workbook2 revisionInfo = this.workbook.revisionInfo;
            if (revisionInfo != null && revisionInfo.revisions != null) {
                this.copyFolder("xl/revisions/");
            }

            this.copyFolder("xl/model/");
            this.copyPart("xl/attachedToolbars.bin", "xl/attachedToolbars.bin");
            this.copyPart("xl/volatileDependencies.bin", "xl/volatileDependencies.bin");
            if (this.state.hasMetadata()) {
                this.copyPart("xl/metadata.bin", "xl/metadata.bin");
            }

        }
    }
}
