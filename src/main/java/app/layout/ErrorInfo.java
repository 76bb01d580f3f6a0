/*
 * Carries an integer error code and a message, plus a package-writable value and a settable tag;
 * fromException builds one from a FormatException by translating its code.
 */
package app.layout;

public class ErrorInfo {
         private int code;
         private String message;
         Object value;
         private Object tag;
         
         ErrorInfo(int code,String message) {
           this.code=code;this.message=message;
         }
         
         /**
          * Translates three exception codes (18 to 6, 5 to 9, 6 to 8) and keeps the exception's
          * message; any other code rethrows the same exception, so callers get an ErrorInfo only
          * for those three.
          */
         static ErrorInfo fromException(FormatException e) {
           switch(e.getCode()){
           case 18: return new ErrorInfo(6,e.getMessage());
           case 5: return new ErrorInfo(9,e.getMessage());
           case 6: return new ErrorInfo(8,e.getMessage());
           default:
              throw e;
           }
         }

        public Object getTag() {
          return this.tag;
        }

        public String getMessage() {
          return this.message;
        }

        public Object getValue() {
          return this.value;
        }

        public int getCode() {
          return this.code;
        }

        public void setTag(Object tag) {
          this.tag=tag;
        }
   }
