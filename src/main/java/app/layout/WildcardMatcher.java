/*
 * Matches text against a pattern in which '?' stands for one character, '*' for any run, including
 * an empty one, and '~' makes the next wildcard or '~' literal. matchAt returns 0 on a match,
 * otherwise 1 or -1 from the first differing character; matches tests for 0, while compare and
 * indexOf return the raw result.
 */
package app.layout;

class WildcardMatcher implements Matcher2 {
	
   private final char [] pattern;

   private final boolean caseSensitive;

   WildcardMatcher(char [] pattern,boolean caseSensitive,boolean foldCase) {
      this.pattern = pattern;
      this.caseSensitive = caseSensitive;
      // The caller's array is uppercased in place, and only when foldCase is set and caseSensitive
      // is false.
      if(foldCase&&!caseSensitive) {
         for(int i=0;i<pattern.length;++i){
            pattern[i] = Character.toUpperCase(pattern[i]);
         }
      }
   }
   
   private int matchAt(char [] string,int p,int s) {
      while(p<pattern.length){
         if(s>=string.length) {
            // At the end of the text, only a lone trailing '*' still matches; any other remaining
            // pattern gives 1.
            if(pattern[p]=='*'&&p+1==pattern.length) return 0;
            return 1;
         }
         char c;
         switch (pattern[p]) {
            case '?': ++p;++s; continue;
            case '*':
               if(++p==pattern.length) return 0;
               // The rest of the pattern is tried at each later text position, and the first
               // attempt's result is returned if none matches. Example: "a*c" on "abc" fails at
               // "bc" with 1, then matches at "c".
               int m=matchAt(string,p,s);
               if(m==0||++s==string.length) return m;
               while(true){
                  if(matchAt(string,p,s)==0) return 0;
                  ++s;
                  if(s==string.length) return m;
               }
            case '~':
               // '~' escapes a following wildcard character
               if(p+1<pattern.length&&
                  (pattern[p+1]=='?'
                   ||pattern[p+1]=='*'
                   ||pattern[p+1]=='~')
               ) {
                  // After skipping '~', execution falls into default, so the escaped character is
                  // compared literally.
                  ++p;
               }
               default: {
            	   if(caseSensitive) {c=string[s];}
            	   else {c=Character.toUpperCase(string[s]);}
                  if(pattern[p]>c) return 1;
                  if(pattern[p]<c) return -1;
               }
         }
         ++p;++s;
      }
      // Text left over after the pattern ends gives -1.
      if(s<string.length) return -1;
      return 0;
   }

   @Override
   public boolean isEmpty() {
      return true;
   }

   @Override
   public String getName() {
        return new String(pattern);
   }

   @Override
   public int compare(EmptyValue value) {
      return matchAt(value.getText().toCharArray(),0,0);
   }

   @Override
   public boolean matches(EmptyValue value) {
      return 0==matchAt(value.getText().toCharArray(),0,0);
   }
   
   @Override
   public boolean matches(String str) {
      return(0==matchAt(str.toCharArray(),0,0));
   }
   
   @Override
   public int indexOf(String str) {
	   return matchAt(str.toCharArray(),0,0);
   }
}
