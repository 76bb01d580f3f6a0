/*
 * Reads math control words and their values from an RTF stream and writes them onto the properties
 * object of the current math element. The current destination index picks the property: onEnd
 * dispatches on it directly, and where several object kinds share one index a handle* method also
 * switches on the object's getKind(). selectChild returns this same instance for nested math
 * destinations, so the shared state stays in one place. A column group needs three steps in order:
 * onElement at index 194 resets pendingCount and pendingMode, tokens 191 and 192 fill them, and
 * flushPending at 194 hands them to the column list. Tokens outside these indices go on to
 * TextRunBuilder2.
 */
package app.layout2;

import app.core.Casts;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import java.util.Iterator;

/**
 * As a PropertyPair2 it gives the current math element's run properties as primary and a fresh
 * DocumentProperties as secondary.
 */
final class RtfMathReader extends TextRunBuilder2 implements PropertyPair2 {

   /**
    * Position in this map matters: onStart treats a match at index 0 as a level for a LevelSetting
    * and a match at index 1 as a hidden flag on ParagraphFlags, and any other string takes the
    * default branch.
    */
   private static final StringIndexMap2 CONTROL_WORDS = new StringIndexMap2( "\\mjc", "\\maln" );
   /**
    * Count for the column group being read; onElement at 194 sets it to 1 and a token at 191
    * replaces it.
    */
   private int pendingCount;
   /**
    * Mode for the column group being read; it exists only after onElement at 194 has created it,
    * and a token at 192 sets it.
    */
   private ModeHolder pendingMode;
   /**
    * Gets this reader as a collaborator; it takes tokens at destination 188 and run property
    * tokens.
    */
   private RtfControlHandler controlHandler;

   RtfMathReader( DocumentModel model ) {
      super( model );
      this.controlHandler = new RtfControlHandler( model, this );
   }

   /**
    * Every apply and handle method switches on this, so the same token text sets a different
    * property depending on the destination it appears in.
    */
   private int currentTokenId() {
      return getDestination().getIndex();
   }

   private void applySpanBreak( SpanBreakField field, CssTokenBuffer token ) {
      switch ( this.currentTokenId() ) {
         case 186:
            field.setAllowBreak( isOn( token ) );
         default:
      }
   }

   private void applyHiddenFlag( HiddenFlagNode node, CssTokenBuffer token ) {
      switch ( this.currentTokenId() ) {
         case 182:
            node.setFlagged( isOn( token ) );
         default:
      }
   }

   /**
    * The on/off value is computed once because all five ids 218 to 222 are boolean settings; any
    * other id leaves the element unchanged.
    */
   private void applySchemaElement( TextFieldFlags element, CssTokenBuffer token ) {
      boolean on = isOn( token );
      int id = this.currentTokenId();
      switch ( id ) {
         case 218:
            element.setNoSpellCheck( on );
            break;
         case 219:
            element.setComb( on );
            break;
         case 220:
            element.setPassword( on );
            break;
         case 221:
            element.setMultiline( on );
            break;
         case 222:
            element.setLocked( on );
      }
   }

   /**
    * Ids 179 and 180 arrive here only through handleMathChar and handleMathGrow when the object's
    * kind is 21; 176 to 178 come straight from onEnd.
    */
   private void applyIntegralStyle( IntegralStyle style, CssTokenBuffer token ) {
      int id = this.currentTokenId();
      switch ( id ) {
         case 176:
            style.setLimitLocation( RtfTypes.parseLimitLocation( token.getText() ) );
            break;
         case 177:
            style.setSubHide( isOn( token ) );
            break;
         case 178:
            style.setSupHide( isOn( token ) );
            break;
         case 179:
            style.setCharacter( firstChar( token ) );
            break;
         case 180:
            style.setGrow( isOn( token ) );
      }
   }

   /**
    * Ids 159 to 161 arrive through handleMathSpace and handleBaseJustification when the kind is
    * 19, and 171 to 174 come straight from onEnd; the nested switch splits these two ranges.
    */
   private void applyParagraphProperties( ParagraphProperties properties, CssTokenBuffer token ) {
      int id = this.currentTokenId();
      switch ( id ) {
         case 159:
            properties.setRowSpacing( NumberFormatHelper.parseIntDefaultMin( token.getText() ) );
            return;
         case 160:
            properties.setRowSpacingRule( this.parseSpacingRule( token ) );
            return;
         case 161:
            properties.setAlignment( AttributeValues.parseAlignment( token.getText() ) );
            return;
         default:
            switch ( id ) {
               case 171:
                  properties.setPlaceholderHidden( isOn( token ) );
                  return;
               case 172:
                  properties.setColumnGap( NumberFormatHelper.parseIntDefaultMin( token.getText() ) );
                  return;
               case 173:
                  properties.setColumnGapRule( this.parseSpacingRule( token ) );
                  return;
               case 174:
                  properties.setColumnSpacing( NumberFormatHelper.parseIntDefaultMin( token.getText() ) );
               default:
            }
      }
   }

   /**
    * Id 167 comes straight from onEnd, 166 through handleMathPosition and 179 through
    * handleMathChar, the last two only when the kind is 15.
    */
   private void applyPaintSettings( PaintSettings settings, CssTokenBuffer token ) {
      int id = this.currentTokenId();
      switch ( id ) {
         case 166:
            settings.setMarkerWidth( RtfTypes.parsePosition( token.getText() ) );
            break;
         case 167:
            settings.setMarkerOffset( RtfTypes.parseMarkerOffset( token.getText() ) );
            break;
         case 179:
            settings.setMarkerChar( firstChar( token ) );
      }
   }

   private void applyTableCellTextRun( TableCellTextRun run, CssTokenBuffer token ) {
      switch ( this.currentTokenId() ) {
         case 163:
            run.setStyleId( RtfTypes.parseStyleId( token.getText() ) );
         default:
      }
   }

   /**
    * Ids 152 to 155 come straight from onEnd; 180 reaches the inner switch only through
    * handleMathGrow when the kind is 6.
    */
   private void applyCharOptions( CharOptions options, CssTokenBuffer token ) {
      int id = this.currentTokenId();
      switch ( id ) {
         case 152:
            options.setSuffixChar( firstChar( token ) );
            break;
         case 153:
            options.setPrefixChar( firstChar( token ) );
            break;
         case 154:
            options.setHighlightChar( firstChar( token ) );
            break;
         case 155:
            options.setSpacing( RtfTypes.parseSpacing( token.getText() ) );
            break;
         default:
            switch ( id ) {
               case 180:
                  options.setHidden( isOn( token ) );
            }
      }
   }

   /**
    * Ids 201 to 203 come straight from onEnd; 204 reaches here only through handleLineBreak when
    * the kind is 5.
    */
   private void applyParagraphFlags( ParagraphFlags flags, CssTokenBuffer token ) {
      switch ( this.currentTokenId() ) {
         case 201:
            flags.setCenter( isOn( token ) );
            break;
         case 202:
            flags.setWrapText( isOn( token ) );
            return;
         case 203:
            flags.setBulletVisible( isOn( token ) );
            return;
         case 204:
            // A new Level2 is built per token, and its level is the number parsed from the token
            // text.
            Level2 level = new Level2();
            level.setLevel( NumberFormatHelper.parseIntDefaultMin( token.getText() ) );
            flags.setHyperlink( level );
         default:
      }
   }

   /**
    * Ids 143 to 150 each map to one boolean border or diagonal flag; any other id changes nothing.
    */
   private void applyLayoutFlags( LayoutFlags flags, CssTokenBuffer token ) {
      boolean on = isOn( token );
      int id = this.currentTokenId();
      switch ( id ) {
         case 143:
            flags.setInsideV( on );
            break;
         case 144:
            flags.setDiagonalUp( on );
            break;
         case 145:
            flags.setDiagonalDown( on );
            break;
         case 146:
            flags.setInsideH( on );
            break;
         case 147:
            flags.setRightBorder( on );
            break;
         case 148:
            flags.setLeftBorder( on );
            break;
         case 149:
            flags.setTopBorder( on );
            break;
         case 150:
            flags.setBottomBorder( on );
      }
   }

   private void applyValueRecord( ValueRecord2 record, CssTokenBuffer token ) {
      switch ( this.currentTokenId() ) {
         case 166:
            record.setCounter( RtfTypes.parsePosition( token.getText() ) );
         default:
      }
   }

   /**
    * Ids 157 and 158 come straight from onEnd; 159 to 161 come here only when the kind is 9. Id
    * 160 goes through parseSpacingRule, so the text "9" gives a right indent of 4.
    */
   private void applyStyleProperties( StyleProperties2 properties, CssTokenBuffer token ) {
      switch ( this.currentTokenId() ) {
         case 157:
            properties.setItalic( isOn( token ) );
            break;
         case 158:
            properties.setBold( isOn( token ) );
            return;
         case 159:
            properties.setLeftIndent( NumberFormatHelper.parseIntDefaultMin( token.getText() ) );
            return;
         case 160:
            properties.setRightIndent( this.parseSpacingRule( token ) );
            break;
         case 161:
            properties.setAlignment( AttributeValues.parseAlignment( token.getText() ) );
         default:
      }
   }

   /**
    * Ignores the destination id; a parsed value of 0 leaves the node's existing offset unchanged.
    */
   private static void applyFixedKindNode( FixedKindNode node, CssTokenBuffer token ) {
      int offset = NumberFormatHelper.parseIntDefaultMin( token.getText() );
      if ( offset != 0 ) {
         node.setOffset( offset );
      }
   }

   private void applyCombiningMark( CombiningMark mark, CssTokenBuffer token ) {
      switch ( this.currentTokenId() ) {
         case 179:
            mark.setAccent( firstChar( token ) );
         default:
      }
   }

   /**
    * Reads the container twice and returns its math properties only when it is a MathElement,
    * otherwise null.
    */
   private PropertyDefaults currentMathObject() {
      return getContext().currentContainer() instanceof MathElement ? ( (MathElement) getContext().currentContainer() ).getMathProperties() : null;
   }

   // Parses the token value and clamps it to the range 0..4.
   private static int parseSpacingRule( CssTokenBuffer token ) {
      int rule = NumberFormatHelper.parseIntDefaultMin( token.getText() );
      // Worked values: "7" gives 4, "-2" gives 0 and "3" stays 3; used for row spacing rule,
      // column gap rule and right indent.
      if ( rule < 0 ) {
         rule = 0;
      } else if ( rule > 4 ) {
         rule = 4;
      }

      return rule;
   }

   /**
    * Ids 159 and 160 mean indent on a kind 9 StyleProperties2 and row spacing on a kind 19
    * ParagraphProperties; every other kind throws IllegalStateException.
    */
   private void handleMathSpace( CssTokenBuffer token ) {
      int kind = this.currentMathObject().getKind();
      switch ( kind ) {
         case 9:
            this.applyStyleProperties( (StyleProperties2) this.currentMathObject(), token );
            break;
         case 19:
            this.applyParagraphProperties( (ParagraphProperties) this.currentMathObject(), token );
            break;
         default:
            throw new IllegalStateException( "Unexpected MathObject type for MathSpace." );
      }
   }

   /**
    * Id 179 is the accent of a kind 2 CombiningMark, the marker char of a kind 15 PaintSettings or
    * the character of a kind 21 IntegralStyle; other kinds throw.
    */
   private void handleMathChar( CssTokenBuffer token ) {
      int kind = this.currentMathObject().getKind();
      switch ( kind ) {
         case 2:
            this.applyCombiningMark( (CombiningMark) this.currentMathObject(), token );
            break;
         case 15:
            this.applyPaintSettings( (PaintSettings) this.currentMathObject(), token );
            break;
         case 21:
            this.applyIntegralStyle( (IntegralStyle) this.currentMathObject(), token );
            break;
         default:
            throw new IllegalStateException( "Unexpected MathObject type for MathChar." );
      }
   }

   /**
    * Id 161 sets alignment on either a kind 9 or a kind 19 object; other kinds throw.
    */
   private void handleBaseJustification( CssTokenBuffer token ) {
      int kind = this.currentMathObject().getKind();
      switch ( kind ) {
         case 9:
            this.applyStyleProperties( (StyleProperties2) this.currentMathObject(), token );
            break;
         case 19:
            this.applyParagraphProperties( (ParagraphProperties) this.currentMathObject(), token );
            break;
         default:
            throw new IllegalStateException( "Unexpected MathObject type for MathBaseJustification." );
      }
   }

   /**
    * Id 166 is a counter on a kind 3 ValueRecord2 or a marker width on a kind 15 PaintSettings;
    * other kinds throw.
    */
   private void handleMathPosition( CssTokenBuffer token ) {
      int kind = this.currentMathObject().getKind();
      switch ( kind ) {
         case 3:
            this.applyValueRecord( (ValueRecord2) this.currentMathObject(), token );
            break;
         case 15:
            this.applyPaintSettings( (PaintSettings) this.currentMathObject(), token );
            break;
         default:
            throw new IllegalStateException( "Unexpected MathObject type for MathPosition." );
      }
   }

   /**
    * Id 180 is the hidden flag on a kind 6 CharOptions or the grow flag on a kind 21
    * IntegralStyle; other kinds throw.
    */
   private void handleMathGrow( CssTokenBuffer token ) {
      int kind = this.currentMathObject().getKind();
      switch ( kind ) {
         case 6:
            this.applyCharOptions( (CharOptions) this.currentMathObject(), token );
            break;
         case 21:
            this.applyIntegralStyle( (IntegralStyle) this.currentMathObject(), token );
            break;
         default:
            throw new IllegalStateException( "Unexpected MathObject type for MathGrow." );
      }
   }

   /**
    * Fills the pending column group state that flushPending at 194 later consumes.
    */
   private void handleModeToken( CssTokenBuffer token ) {
      int id = this.currentTokenId();
      switch ( id ) {
         case 191:
            this.pendingCount = NumberFormatHelper.parseIntDefaultMin( token.getText() );
            break;
         case 192:
            // Relies on onElement at 194 having created pendingMode before this token arrives.
            this.pendingMode.setMode( JustifyUtil.parseMode( token.getText() ) );
      }
   }

   /**
    * Accepted only when the parent's encoding index is 195; the boolean from matches is not used
    * here, unlike in onStart.
    */
   private void handleRunProperty( CssTokenBuffer token ) {
      if ( getTrack().getParent().getEncoding().getIndex() == 195 ) {
         controlHandler.matches( token );
      } else {
         throw new IllegalStateException( "Unexpected token for MathRunProperty." );
      }
   }

   /**
    * A kind 5 object takes id 204 as a parsed level; any other kind is passed on as a run
    * property, but only under an encoding of 195, otherwise it throws.
    */
   private void handleLineBreak( CssTokenBuffer token ) {
      int kind = this.currentMathObject().getKind();
      if ( kind == 5 ) {
         this.applyParagraphFlags( (ParagraphFlags) this.currentMathObject(), token );
      } else {
         if ( getTrack().getParent().getEncoding().getIndex() != 195 ) {
            throw new IllegalStateException( "Unexpected MathObject type for MathLineBreak." );
         }

         this.handleRunProperty( token );
      }

   }

   /**
    * An empty value gives char 0, e.g. "" gives 0 and "xyz" gives 'x'.
    */
   private static char firstChar( CssTokenBuffer token ) {
      String text = token.getText();
      char first;
      if ( text.length() > 0 ) {
         first = text.charAt( 0 );
      } else {
         first = 0;
      }

      return (char) first;
   }

   private static boolean isOn( CssTokenBuffer token ) {
      // Exact, case-sensitive match, so "On", "1" or a null text all give false.
      return "on".equals( token.getText() );
   }

   @Override
   public final RunSource getPrimary() {
      // Built on every call but returned only when the container is not a MathElement.
      RunSource defaults = new RunSource();
      return getContext().currentContainer() instanceof MathElement ? ( (MathElement) getContext().currentContainer() ).getRunProperties() : defaults;
   }

   @Override
   public final DocumentProperties getSecondary() {
      // A new instance per call, so changes made to the returned object are not kept by this
      // reader.
      return new DocumentProperties();
   }

   @Override
   final void onStart( CssTokenBuffer token ) {
      // The lookup uses the token's string value, not the destination index.
      switch ( CONTROL_WORDS.indexOf( token.getStringValue() ) ) {
         case 0:
            // Ignored unless the current math object is a LevelSetting; the level comes from
            // token.parseNumber().
            LevelSetting levelSetting = (LevelSetting) Casts.tryCast( this.currentMathObject(), LevelSetting.class );
            if ( levelSetting != null ) {
               levelSetting.setLevel( token.parseNumber() );
            }
            break;
         case 1:
            ParagraphFlags flags = (ParagraphFlags) Casts.tryCast( this.currentMathObject(), ParagraphFlags.class );
            if ( flags != null ) {
               flags.setHidden( true );
            }
            break;
         default:
            // At destination 188 names the control handler does not match are reported to the
            // document by name rather than passed to the superclass.
            if ( this.currentTokenId() == 188 ) {
               if ( !controlHandler.matches( token ) ) {
                  this.document.reportUnknown( token.getStringValue() );
               }
            } else {
               super.onStart( token );
            }
      }

   }

   @Override
   final void onEnd( CssTokenBuffer token ) {
      // Ids used by only one object kind cast currentMathObject directly, so an object of another
      // type raises ClassCastException; ids shared by several kinds go to the handle* methods,
      // which check getKind() first.
      int id = getDestination().getIndex();
      switch ( id ) {
         case 143:
         case 144:
         case 145:
         case 146:
         case 147:
         case 148:
         case 149:
         case 150:
            this.applyLayoutFlags( (LayoutFlags) this.currentMathObject(), token );
            break;
         case 152:
         case 153:
         case 154:
         case 155:
            this.applyCharOptions( (CharOptions) this.currentMathObject(), token );
            break;
         case 157:
         case 158:
            this.applyStyleProperties( (StyleProperties2) this.currentMathObject(), token );
            break;
         case 159:
         case 160:
            this.handleMathSpace( token );
            break;
         case 161:
            this.handleBaseJustification( token );
            break;
         case 163:
            this.applyTableCellTextRun( (TableCellTextRun) this.currentMathObject(), token );
            break;
         case 166:
            this.handleMathPosition( token );
            break;
         case 167:
            this.applyPaintSettings( (PaintSettings) this.currentMathObject(), token );
            break;
         case 171:
         case 172:
         case 173:
         case 174:
            this.applyParagraphProperties( (ParagraphProperties) this.currentMathObject(), token );
            break;
         case 176:
         case 177:
         case 178:
            this.applyIntegralStyle( (IntegralStyle) this.currentMathObject(), token );
            break;
         case 179:
            this.handleMathChar( token );
            break;
         case 180:
            this.handleMathGrow( token );
            break;
         case 182:
            this.applyHiddenFlag( (HiddenFlagNode) this.currentMathObject(), token );
            break;
         case 186:
            this.applySpanBreak( (SpanBreakField) this.currentMathObject(), token );
            break;
         case 191:
         case 192:
            this.handleModeToken( token );
            break;
         case 201:
         case 202:
         case 203:
            this.applyParagraphFlags( (ParagraphFlags) this.currentMathObject(), token );
            break;
         case 204:
            this.handleLineBreak( token );
            break;
         case 205:
            this.handleRunProperty( token );
            break;
         case 206:
            // Static helper that ignores the destination id, so every token at 206 is read as an
            // offset.
            applyFixedKindNode( (FixedKindNode) this.currentMathObject(), token );
            break;
         case 218:
         case 219:
         case 220:
         case 221:
         case 222:
            this.applySchemaElement( (TextFieldFlags) this.currentMathObject(), token );
            break;
         default:
            super.onEnd( token );
      }

   }

   @Override
   final void flushPending() {
      // Runs when a destination closes; only ids 194 and 195 are handled here.
      switch ( this.currentTokenId() ) {
         case 194:
            ItemList15 runProps = ( (ParagraphProperties) this.currentMathObject() ).getColumns();
            // Passes the mode and count gathered since onElement; a group with no 191 token uses
            // the count 1 set there.
            runProps.addCopies( this.pendingMode, this.pendingCount );
            break;
         case 195:
            // Apply the document's default run properties to every text run of the current node.
            Iterator children = getContext().currentContainer().getChildNodes().iterator();

            while ( children.hasNext() ) {
               // Children that are not TextRun2 are skipped.
               TextRun2 run = (TextRun2) Casts.tryCast( (Node2) children.next(), TextRun2.class );
               if ( run != null ) {
                  // The defaults come from the document style collection's run properties, applied
                  // over all of its keys.
                  run.getRunPr().applyDefaults( this.document.getDocument().getStyleCollection().getRunProps(), this.document.getDocument().getStyleCollection().getRunProps().getAllKeys() );
               }
            }
            break;
         default:
            super.flushPending();
      }

   }

   // Math control words (ids 138 to 229) stay with this reader.
   @Override
   final DestinationState selectChild( IndexedName2 name ) {
      // Boundary check: index 137 or 230 goes to the superclass, while 138 through 229 return this
      // so the pending fields and current math object stay shared.
      return ( 137 >= name.getIndex() || name.getIndex() >= 230 ) ? super.selectChild( name ) : this;
   }

   @Override
   final void onElement( CssTokenBuffer token ) {
      switch ( this.currentTokenId() ) {
         case 194:
            // Starts a new column group: a count of 1 so a group without a count token still gives
            // one entry, and a fresh ModeHolder so the previous group's mode does not carry over.
            this.pendingCount = 1;
            this.pendingMode = new ModeHolder();
            break;
         default:
            super.onElement( token );
      }

   }
}
