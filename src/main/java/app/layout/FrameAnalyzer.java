/*
 * Rebuilds an expression tree from a compact token byte stream by acting as the listener of a
 * CodeCursor. The cursor walks the tokens and calls one visit method per token. Each visit either
 * pushes a leaf value or pops its operands and pushes a combined node onto a single operand stack.
 * A visit returns false to let the walk continue and true to stop it. finish treats a stop,
 * leftover bytes, or anything other than exactly one remaining operand as a failure: it reports it
 * through the ValueState and returns null. While type checking is on, nodes of operand class 64
 * are resolved against the EvalContext as soon as they are built, and the conditional forms seen
 * by visitAttribute evaluate their condition first, parse only the chosen branch and step over the
 * rest with a plain ForwardingListener.
 */
package app.layout;

import java.util.Stack;
import app.text.codec.ByteEncoder;
import app.text.codec.DigestEngine;
import app.text.codec.StringUtils;

class FrameAnalyzer extends ForwardingListener {

   /**
    * Checking requested at construction; it can only be true for a state with exactly three
    * children, which is what makes every cast of method to EvalContext hold while checking is on.
    */
   private final boolean initialCheck;

   /**
    * Operands built so far: a leaf adds one entry, and an operator replaces its inputs with one
    * node, so a well-formed stream ends with exactly one entry.
    */
   private final Stack<Operand> operandStack;

   /**
    * State that receives error reports, and the EvalContext used for resolving while checking is
    * on.
    */
   private final ValueState method;

   /**
    * Whole byte array of the cursor; every offset used below is an absolute position in it,
    * usually taken from target.getOffset() for the current token.
    */
   private final byte[] code;

   /**
    * Live checking switch: it starts as initialCheck, is turned off by visitName or visitNameX and
    * is turned back on in handleInvoke.
    */
   private boolean checkingEnabled;

   /**
    * Stack depth recorded when a name switched checking off, or -1 when none did; a later call by
    * name turns checking back on only once the stack is at or below this depth.
    */
   private int typeCheckMark;

   /**
    * End offset of the latest block announced by visitMemArea, or -1; intersection, union and
    * range tokens that start before it are marked nested rather than resolved.
    */
   private int switchEnd;

   /**
    * Uses a ByteDecoder for a resolved state and a StreamDecoder otherwise, loads length bytes
    * from start, and parses them with checking taken from the context options.
    */
   static Operand analyze(ValueState state, byte[] codeBytes, int start,
         int length) {
      CodeCursor cursor = state.isResolved()
            ? new ByteDecoder()
            : new StreamDecoder();
      cursor.load(codeBytes, start, length);
      return new FrameAnalyzer(state, cursor).finish();
   }

   /**
    * Same as analyze, except that the caller's flag replaces the options lookup; checking still
    * needs a three-child state.
    */
   static Operand analyzeWithFlag(
         ValueState state, byte[] codeBytes, int start, int length, boolean flag) {
      CodeCursor cursor = state.isResolved()
            ? new ByteDecoder()
            : new StreamDecoder();
      cursor.load(codeBytes, start, length);
      return new FrameAnalyzer(state, cursor, flag).finish();
   }

   /**
    * Parses with a cursor the caller has already loaded; checking comes from the frame's options.
    */
   static Operand analyzeFrame(EvalContext frame, CodeCursor cursor) {
      return new FrameAnalyzer(frame, cursor).finish();
   }

   static Operand analyzeFrameWithFlag(
         EvalContext frame, CodeCursor cursor, boolean flag) {
      return new FrameAnalyzer(frame, cursor, flag).finish();
   }

   /**
    * The cast to EvalContext runs only after the three-children test has passed, because &&
    * short-circuits, so other states just leave checking off.
    */
   private FrameAnalyzer(ValueState state, CodeCursor cursor) {
      super(cursor);
      this.operandStack = new Stack<Operand>();
      this.checkingEnabled = false;
      this.typeCheckMark = -1;
      this.switchEnd = -1;
      this.method = state;
      this.code = cursor.getBytes();
      this.initialCheck = state.countChildren() == 3
            && ((EvalContext) state).options.typeChecking;
      this.checkingEnabled = this.initialCheck;
   }

   private FrameAnalyzer(ValueState state, CodeCursor cursor, boolean flag) {
      super(cursor);
      this.operandStack = new Stack<Operand>();
      this.checkingEnabled = false;
      this.typeCheckMark = -1;
      this.switchEnd = -1;
      this.method = state;
      this.code = cursor.getBytes();
      this.initialCheck = flag && state.countChildren() == 3;
      this.checkingEnabled = this.initialCheck;
   }

   /**
    * Exposes the cursor this listener drives, held as target by ForwardingListener.
    */
   CodeCursor getCursor() {
      return this.target;
   }

   /**
    * Builds a call node from the operand stack and pushes it. An argCount of -1 means the arity
    * comes from the definition's signature. Returns false only when a fixed index has no
    * definition, after reporting the index. Example: op 255 with argCount 3 pops two arguments and
    * then the name.
    */
   private boolean handleInvoke(int op, int argCount) {
      EvalContext cursor = null;
      Object expr;
      ArrayReference function;
      // 255 marks a call by name: the function's name is the first operand
      if (op == 255) {
         if (argCount > this.operandStack.size()) {
            this.reportStackError(op, argCount - 1);
            return false;
         }

         Operand[] args = null;
         // With argCount 1 only the name is on the stack, so args stays null and setArgs is
         // skipped below.
         if (argCount > 1) {
            args = new Operand[argCount - 1];

            // Filling from the end restores left-to-right order, because the last argument sits on
            // top of the stack.
            for (int i = argCount - 2; i > -1; --i) {
               args[i] = (Operand) this.operandStack.pop();
            }
         }

         Operand result = (Operand) this.operandStack.pop();
         int kind = result.size();
         FuncDef def;
         // A name operand whose size() is 4 is pushed back unchanged as the result, and any size
         // other than 14 becomes a REF error; only size 14 is treated as a Key to look up.
         if (kind == 4) {
            this.operandStack.push(result);
            return true;
         }

         if (kind != 14) {
            this.operandStack.push(ErrorValue.REF);
            return true;
         }

         Key ref = (Key) result;
         String funcName = FuncDef.stripPrefix(ref.getRef().label);
         def = FuncDef.forName(funcName);
         // The built-in definition is kept when its index is under 485 (and at most 476 for a
         // resolved state), or whenever stripPrefix shortened the label. Every other name,
         // including an unknown one, gets a custom definition.
         if (def != null && (def.getIndex() < 485
               && (!this.method.isResolved() || def.getIndex() <= 476)
               || funcName.length() != ref.getRef().label.length())) {
            // Turns checking back on after a name switched it off, but only for definition index
            // 488 and only once the stack is back at or below the recorded depth; the mark is then
            // cleared.
            if (this.initialCheck && !this.checkingEnabled
                  && def.getIndex() == 488 && this.typeCheckMark >= this.operandStack.size()) {
               this.checkingEnabled = true;
               this.typeCheckMark = -1;
            }
         } else {
            def = FuncDef.createCustom(funcName);
         }

         function = new ArrayReference(this.target.getOperandClass(), def);
         expr = function;
         if (argCount > 1) {
            // A context is passed only for a three-child state; for any other state the local
            // cursor, still null, is passed.
            function.setArgs(args, this.method.countChildren() == 3 ? (EvalContext) this.method : cursor);
         }
      } else {
         int opcode;
         FuncDef def;
         if (argCount == -1) {
            def = FuncDef.forIndex(op);
            if (def == null) {
               StringBuilder msg = new StringBuilder()
                     .append(DigestEngine.decode(new byte[]{})).append(op)
                     .append(']');
               this.method.checkWithParens(msg);
               return false;
            }

            opcode = def.getSignature().getArgCount();
         } else {
            // An index with the 0x8000 bit set has its arguments discarded and replaced by a NAME
            // error, with no definition lookup.
            if ((op & '耀') != 0) {
               if (argCount > this.operandStack.size()) {
                  this.reportStackError(op, argCount);
               }

               if (argCount > 0) {
                  for (int i = argCount - 1; i > -1; --i) {
                     this.operandStack.pop();
                  }
               }

               this.operandStack.push(ErrorValue.NAME);
               return true;
            }

            opcode = argCount;
            def = FuncDef.forIndex(op);
            if (def == null) {
               StringBuilder msg = new StringBuilder()
                     .append(DigestEngine.decode(new byte[]{})).append(op)
                     .append(']');
               this.method.checkWithParens(msg);
               return false;
            }
         }

         if (opcode > this.operandStack.size()) {
            this.reportStackError(op, opcode);
         }

         function = new ArrayReference(this.target.getOperandClass(), def);
         expr = function;
         if (opcode > 0) {
            Operand[] args = new Operand[opcode];

            for (int i = opcode - 1; i > -1; --i) {
               args[i] = (Operand) this.operandStack.pop();
            }

            function.setArgs(args, this.method.countChildren() == 3 ? (EvalContext) this.method : cursor);
         }
      }

      // While checking is on, a class-64 call is resolved at once, and the resolved value is
      // pushed instead of the call node.
      if (this.checkingEnabled && function.getOperandClass() == 64) {
         expr = function.resolve((EvalContext) this.method);
      }

      this.operandStack.push((Operand) expr);
      return true;
   }

   /**
    * Pops the right operand and then the left into op and pushes the result, resolving class-64
    * nodes while checking is on. Returns true only when fewer than two operands are available,
    * after reporting the operator symbol and the stack size.
    */
   private boolean handleBinaryOp(CompositePath op) {
      Object var = op;
      if (this.operandStack.size() < 2) {
         StringBuilder msg = new StringBuilder()
               .append(DigestEngine.decode(new byte[]{})).append(op.getSymbol())
               .append(DigestEngine.decode(new byte[]{})).append(this.operandStack.size());
         this.method.checkWithParens(msg);
         return true;
      } else {
         op.setRight(this.operandStack.pop());
         op.setLeft(this.operandStack.pop());
         if (!this.checkingEnabled || op.getOperandClass() != 64) {
            this.operandStack.push((Operand) var);
            return false;
         } else {
            EvalContext cursor = (EvalContext) this.method;
            // autoResolve is cleared around the resolve when this node is not the whole
            // expression, that is, when operands still wait below it or tokens remain. This is why
            // callers advance the cursor past the token first. The flag is then set back to true.
            if (cursor.autoResolve && (this.operandStack.size() > 0 || this.target.hasRemaining())) {
               cursor.autoResolve = false;
               this.operandStack.push(op.resolve(cursor));
               cursor.autoResolve = true;
               return false;
            } else {
               var = op.resolve((EvalContext) this.method);
               this.operandStack.push((Operand) var);
               return false;
            }
         }
      }
   }

   /**
    * Same scheme as handleBinaryOp with a single operand: it reports and returns true on an empty
    * stack, and otherwise pushes the node or its resolved value.
    */
   private boolean handleUnaryOp(OperatorNode op) {
      Object var = op;
      if (this.operandStack.size() < 1) {
         StringBuilder msg = new StringBuilder()
               .append(DigestEngine.decode(new byte[]{})).append(op.tagName()).append('"');
         this.method.checkWithParens(msg);
         return true;
      } else {
         op.setOperand(this.operandStack.pop());
         if (this.checkingEnabled && op.getOperandClass() == 64) {
            EvalContext cursor = (EvalContext) this.method;
            if (cursor.autoResolve && (this.operandStack.size() > 0 || this.target.hasRemaining())) {
               cursor.autoResolve = false;
               this.operandStack.push(op.resolve(cursor));
               cursor.autoResolve = true;
               return false;
            } else {
               var = op.resolve((EvalContext) this.method);
               this.operandStack.push((Operand) var);
               return false;
            }
         } else {
            this.operandStack.push((Operand) var);
            return false;
         }
      }
   }

   /**
    * Runs the whole stream through this listener. A stop from any visit or unread bytes gives an
    * error and null. Otherwise exactly one operand must remain; an empty stack and a stack of two
    * or more are reported with separate messages.
    */
   private Operand finish() {
      if (this.target.run(this) || this.target.hasRemaining()) {
         this.method.checkString(DigestEngine.decode(new byte[]{}));
         return null;
      } else if (this.operandStack.size() == 1) {
         return (Operand) this.operandStack.pop();
      } else {
         String msg = this.operandStack.size() < 1
               ? DigestEngine.decode(new byte[]{})
               : DigestEngine.decode(new byte[]{});
         this.method.checkString(msg);
         return null;
      }
   }

   /**
    * Evaluates a choose-style token: count is the unsigned short at opOffset+2, and a table of
    * offsets starts at opOffset+4. The popped condition is inverted; a modified value is pushed
    * back as it is, and null becomes a VALUE error. Returns false only when the chosen case fails
    * to parse.
    */
   private boolean handleJsr() {
      int opOffset = this.target.getOffset();
      int count = ByteEncoder.readShort(this.code, opOffset + 2) & '\uffff';
      Operand operand = this.operandStack.pop().inverse((EvalContext) this.method);
      if (operand == null) {
         this.operandStack.push(ErrorValue.VALUE);
      } else if (operand.isModified()) {
         this.operandStack.push(operand);
      } else {
         // The number from getCoefficient is truncated to an int selector. Only values from 1 to
         // count pick a case; any other value, or a null number, gives a VALUE error.
         NumberValue2 value = operand.getCoefficient((EvalContext) this.method, 7);
         if (value != null) {
            int selector = (int) value.doubleValue();
            if (selector > 0 && selector <= count) {
               // Example: opOffset 10 and count 3 give tableStart 14; selector 2 reads the case
               // start from byte 16 and the case end from byte 18, both relative to tableStart.
               int tableStart = opOffset + 4;
               int savedPos = this.target.getLimit();
               int caseOffset = ByteEncoder.readShort(this.code, tableStart + (selector << 1) - 2) & '\uffff';
               this.target.setLimit(tableStart + caseOffset);
               // Tokens up to the case start are walked with a plain ForwardingListener, so none
               // reach the stack; if that walk stops early, the position is forced to the case
               // start.
               if (this.target.run(new ForwardingListener(this.target)) || this.target.hasRemaining()) {
                  this.target.setPosition(this.target.getLimit());
               }

               int targetOffset = ByteEncoder.readShort(this.code, tableStart + (selector << 1)) & '\uffff';
               // The case is parsed up to 4 bytes before its end offset, leaving the token there
               // for the resume computation below.
               this.target.setLimit(tableStart + targetOffset - 4);
               int expected = this.operandStack.size();
               EvalContext context = (EvalContext) this.method;
               // autoResolve is cleared while the case is parsed and restored on both the failure
               // and success paths, so nodes inside a branch resolve without it.
               boolean savedResolve = context.autoResolve;
               context.autoResolve = false;
               if (this.target.run(this) || this.target.hasRemaining()) {
                  context.autoResolve = savedResolve;
                  this.method.checkString(DigestEngine.decode(new byte[]{}));
                  return false;
               }

               context.autoResolve = savedResolve;
               // When the branch added exactly one operand and that operand is a cursor range, it
               // is flagged with setFlag1.
               if (expected + 1 == this.operandStack.size() && this.operandStack.peek().isCursorRange()) {
                  ((RangeValue) this.operandStack.peek()).setFlag1(true);
               }

               // Parsing resumes past the token at the case end, at that token's unsigned short at
               // +2 plus 5; the outer limit is then restored so the enclosing walk reaches its own
               // end.
               this.target.setPosition(this.target.getLimit()
                     + (65535 & ByteEncoder.readShort(this.code, this.target.getLimit() + 2)) + 5);
               this.target.setLimit(savedPos);
               return true;
            }
         }

         this.operandStack.push(ErrorValue.VALUE);
      }

      // Paths that pick no case resume at opOffset + 8 plus the table entry at index count, the
      // entry after the case entries; with count 3 it is read from opOffset+10.
      this.target.setPosition(opOffset + 8 + (ByteEncoder.readShort(this.code, opOffset + 4 + (count << 1)) & '\uffff'));
      return true;
   }

   /**
    * Evaluates an if-style token. The jump offset is the unsigned short at opOffset+2 added to
    * opOffset, and the bytes at that offset must be 25 then 8; otherwise an error is reported and
    * false is returned.
    */
   private boolean handleIfNull() {
      Operand operand = this.operandStack.pop().inverse((EvalContext) this.method);
      int opOffset = this.target.getOffset();
      int jmpOffset = (ByteEncoder.readShort(this.code, opOffset + 2) & '\uffff') + opOffset;
      if (this.code[jmpOffset] == 25 && this.code[jmpOffset + 1] == 8) {
         boolean branchOffset = false;
         boolean isTrue = false;
         BooleanValue value;
         // An unknown condition skips the whole construct: a modified operand is pushed back, and
         // a missing boolean becomes a VALUE error.
         if (operand.isModified()) {
            this.operandStack.push(operand);
            branchOffset = true;
         } else {
            value = operand.getEntry((EvalContext) this.method);
            if (value != null) {
               isTrue = value.booleanValue();
            } else {
               this.operandStack.push(ErrorValue.VALUE);
               branchOffset = true;
            }
         }

         int jmpLen;
         int jmpTarget;
         int savedPos;
         int expected;
         EvalContext context;
         boolean savedResolve;
         if (branchOffset) {
            // The resume point is jmpOffset plus the unsigned short at jmpOffset+2 plus 5.
            this.target.setPosition(jmpOffset + (ByteEncoder.readShort(this.code, jmpOffset + 2) & '\uffff') + 5);
            return true;
         } else if (isTrue) {
            savedPos = this.target.getLimit();
            this.target.setPosition(opOffset + 4);
            this.target.setLimit(jmpOffset);
            expected = this.operandStack.size();
            context = (EvalContext) this.method;
            savedResolve = context.autoResolve;
            context.autoResolve = false;
            if (this.target.run(this) || this.target.hasRemaining()) {
               context.autoResolve = savedResolve;
               this.method.checkString(DigestEngine.decode(new byte[]{}));
               return false;
            } else {
               context.autoResolve = savedResolve;
               if (expected + 1 == this.operandStack.size() && this.operandStack.peek().isCursorRange()) {
                  ((RangeValue) this.operandStack.peek()).setFlag1(true);
               }

               this.target.setLimit(jmpOffset + (65535 & ByteEncoder.readShort(this.code, jmpOffset + 2)) + 5);
               if (this.target.run(new ForwardingListener(this.target)) || this.target.hasRemaining()) {
                  this.target.setPosition(this.target.getLimit());
               }

               this.target.setLimit(savedPos);
               return true;
            }
         } else {
            // False condition: jmpLen is the short at jmpOffset+2 plus 1. Example: a short of 20
            // gives jmpLen 21, so the walk skips to jmpOffset+4, parses the else part up to
            // jmpOffset+17 and resumes at jmpOffset+25.
            jmpLen = (ByteEncoder.readShort(this.code, jmpOffset + 2) & '\uffff') + 1;
            // A stored short of 3 gives jmpLen 4; FALSE is pushed and parsing resumes at
            // jmpOffset+8 without parsing anything.
            if (jmpLen == 4) {
               this.operandStack.push(BooleanValue.FALSE_INSTANCE);
               this.target.setPosition(jmpOffset + 8);
               return true;
            } else {
               jmpTarget = jmpOffset + 4 + jmpLen;
               savedPos = this.target.getLimit();
               this.target.setLimit(jmpOffset + 4);
               // The true part is walked silently up to jmpOffset+4. If that walk stops early, the
               // position is forced to jmpOffset+4 and the else part is parsed in the same way.
               if (!this.target.run(new ForwardingListener(this.target)) && !this.target.hasRemaining()) {
                  this.target.setLimit(jmpOffset + 4 + jmpLen - 8);
                  expected = this.operandStack.size();
                  context = (EvalContext) this.method;
                  savedResolve = context.autoResolve;
                  context.autoResolve = false;
                  if (!this.target.run(this) && !this.target.hasRemaining()) {
                     context.autoResolve = savedResolve;
                     if (expected + 1 == this.operandStack.size() && this.operandStack.peek().isCursorRange()) {
                        ((RangeValue) this.operandStack.peek()).setFlag1(true);
                     }

                     this.target.setPosition(jmpTarget);
                     this.target.setLimit(savedPos);
                     return true;
                  } else {
                     context.autoResolve = savedResolve;
                     this.method.checkString(DigestEngine.decode(new byte[]{}));
                     return false;
                  }
               } else {
                  this.target.setPosition(this.target.getLimit());
                  this.target.setLimit(jmpOffset + 4 + jmpLen - 8);
                  expected = this.operandStack.size();
                  context = (EvalContext) this.method;
                  savedResolve = context.autoResolve;
                  context.autoResolve = false;
                  if (!this.target.run(this) && !this.target.hasRemaining()) {
                     context.autoResolve = savedResolve;
                     if (expected + 1 == this.operandStack.size() && this.operandStack.peek().isCursorRange()) {
                        ((RangeValue) this.operandStack.peek()).setFlag1(true);
                     }

                     this.target.setPosition(jmpTarget);
                     this.target.setLimit(savedPos);
                     return true;
                  } else {
                     context.autoResolve = savedResolve;
                     this.method.checkString(DigestEngine.decode(new byte[]{}));
                     return false;
                  }
               }
            }
         }
      } else {
         this.method.checkString(DigestEngine.decode(new byte[]{}));
         return false;
      }
   }

   /**
    * Reports an operand shortage with the token index, the count it needed and the current stack
    * depth.
    */
   private void reportStackError(int op, int argCount) {
      StringBuilder msg = new StringBuilder()
            .append(DigestEngine.decode(new byte[]{})).append(op)
            .append(DigestEngine.decode(new byte[]{})).append(argCount)
            .append(DigestEngine.decode(new byte[]{})).append(this.operandStack.size());
      this.method.checkWithParens(msg);
   }

   /**
    * Like handleBinaryOp, but used for intersection, union and range, and it never clears
    * autoResolve. Inside a block announced by visitMemArea the node is marked nested and left
    * unresolved.
    */
   private boolean handleCompareOp(CompositePath op) {
      Object var = op;
      if (this.operandStack.size() < 2) {
         StringBuilder msg = new StringBuilder()
               .append(DigestEngine.decode(new byte[]{})).append(op.getSymbol())
               .append(DigestEngine.decode(new byte[]{})).append(this.operandStack.size());
         this.method.checkWithParens(msg);
         return true;
      } else {
         op.setRight(this.operandStack.pop());
         op.setLeft(this.operandStack.pop());
         // operators inside a memory-area block are kept unresolved
         if (this.switchEnd > this.target.getOffset()) {
            op.markNested();
         } else if (this.checkingEnabled && op.getOperandClass() == 64) {
            var = op.resolve((EvalContext) this.method);
         }

         this.operandStack.push((Operand) var);
         return false;
      }
   }

   /**
    * Reports an error and stops the walk for this token kind.
    */
   @Override
   public boolean visitExp() {
      this.method.checkString(DigestEngine.decode(new byte[]{}));
      return true;
   }

   @Override
   public boolean visitUnaryPlus() {
      this.target.visitUnaryPlus();
      return this.handleUnaryOp(OperatorNode.createUnaryPlus());
   }

   @Override
   public boolean visitLessEqual() {
      this.target.visitLessEqual();
      this.handleBinaryOp(ComparisonNode.createLessEqual());
      return false;
   }

   @Override
   public boolean visitRefError() {
      this.operandStack.push(ErrorValue.REF);
      this.target.visitRefError();
      return false;
   }

   @Override
   public boolean visitUnaryMinus() {
      this.target.visitUnaryMinus();
      return this.handleUnaryOp(OperatorNode.createNegation());
   }

   /**
    * Dispatches on the sub-code byte after the token. A 16 wraps the top operand in a class-64
    * call to definition index 4, resolving it while checking is on. A 4 or a 2 is evaluated at
    * once only while checking is on, the top operand is class 64, and contains returns false.
    * Other sub-codes, and a 2 left unevaluated, skip 4 bytes and leave the stack unchanged.
    */
   @Override
   public boolean visitAttribute() {
      int opOffset = this.target.getOffset();
      int subOp = this.code[opOffset + 1];
      Object top;
      if (subOp == 16) {
         ArrayReference func = new ArrayReference(64, FuncDef.forIndex(4));
         top = func;
         func.setArgs(new Operand[]{this.operandStack.pop()}, null);
         if (this.checkingEnabled) {
            top = func.resolve((EvalContext) this.method);
         }

         this.operandStack.push((Operand) top);
      } else {
         Operand inner;
         if (subOp == 4) {
            inner = this.operandStack.peek();
            if (this.checkingEnabled && inner.getOperandClass() == 64
                  && !inner.contains((EvalContext) this.method)) {
               // The handlers return true on success, so their result is negated into the
               // visitor's continue/stop convention.
               return !this.handleJsr();
            }

            // An unevaluated choose keeps its condition on the stack and lets the cursor step over
            // the construct with skipChoose.
            this.target.skipChoose();
            return false;
         } else if (subOp == 2) {
            inner = this.operandStack.peek();
            if (this.checkingEnabled && inner.getOperandClass() == 64
                  && !inner.contains((EvalContext) this.method)) {
               return !this.handleIfNull();
            }
         }
      }

      this.target.skip(4);
      return false;
   }

   @Override
   public boolean visitAreaError() {
      this.operandStack.push(ErrorValue.REF);
      this.target.visitAreaError();
      return false;
   }

   @Override
   public boolean visitParen() {
      this.target.visitParen();
      this.handleUnaryOp(OperatorNode.createParentheses());
      return false;
   }

   @Override
   public boolean visitGreaterEqual() {
      this.target.visitGreaterEqual();
      return this.handleBinaryOp(ComparisonNode.createGreaterEqual());
   }

   /**
    * The index is read before target advances, because it is taken relative to the current token:
    * here from offset+2, with the argument count from the cursor.
    */
   @Override
   public boolean visitFunctionVar() {
      if (!this.handleInvoke(ByteEncoder.readShort(this.code, this.target.getOffset() + 2) & '\uffff',
            this.target.readArgCount())) {
         return true;
      } else {
         this.target.visitFunctionVar();
         return false;
      }
   }

   @Override
   public boolean visitNotEqual() {
      this.target.visitNotEqual();
      return this.handleBinaryOp(ComparisonNode.createNotEqual());
   }

   @Override
   public boolean visitIntersection() {
      this.target.visitIntersection();
      return this.handleCompareOp(CompositePath.createIntersection());
   }

   @Override
   public boolean visitUnion() {
      this.target.visitUnion();
      return this.handleCompareOp(CompositePath.createUnion());
   }

   @Override
   public boolean visitError() {
      // The error code is the byte after the token.
      this.operandStack.push(ErrorValue.fromCode(this.code[this.target.getOffset() + 1]));
      this.target.visitError();
      return false;
   }

   @Override
   public boolean visitPercent() {
      this.target.visitPercent();
      return this.handleUnaryOp(OperatorNode.createPercent());
   }

   @Override
   public boolean visitMissingArg() {
      this.target.visitMissingArg();
      // A missing argument still takes a stack slot, so the call that follows pops the right
      // number of operands.
      this.operandStack.push(EmptyValue3.INSTANCE);
      return false;
   }

   @Override
   public boolean visitArea() {
      // The operand class is taken from the current token before readArea consumes it.
      int anchor = this.target.getOperandClass();
      this.operandStack.push(new RangeValue(anchor, this.target.readArea()));
      return false;
   }

   @Override
   public boolean visitTable() {
      this.method.checkString(DigestEngine.decode(new byte[]{}));
      return true;
   }

   @Override
   public boolean visitInt() {
      // The integer literal comes from the two bytes after the token; the cursor then advances.
      this.operandStack.push(new NumberValue2(ByteEncoder.readShort(this.code, this.target.getOffset() + 1)));
      this.target.visitInt();
      return false;
   }

   @Override
   public boolean visitExtended() {
      int opOffset = this.target.getOffset();
      Object node;
      // The sub-code byte after the token chooses the node and its length: 7 and 29 take 6 bytes
      // and 25 takes 14. Any other code pushes an empty placeholder and skips 6.
      switch (this.code[opOffset + 1]) {
      case 7:
         node = new Source(this.code, this.target.getOffset(), 6);
         this.operandStack.push((Operand) node);
         this.target.skip(6);
         break;
      case 25:
         node = new CachedRefPtg(this.code, this.target.getOffset());
         this.operandStack.push((Operand) node);
         this.target.skip(14);
         break;
      case 29:
         node = new CachedFrameSource(this.code, this.target.getOffset());
         this.operandStack.push((Operand) node);
         this.target.skip(6);
         break;
      default:
         this.operandStack.push(EmptyValue3.INSTANCE);
         this.target.skip(6);
      }

      return false;
   }

   @Override
   public boolean visitFunction() {
      // The index is at offset+1, and -1 tells handleInvoke to take the arity from the definition.
      if (!this.handleInvoke(ByteEncoder.readShort(this.code, this.target.getOffset() + 1) & '\uffff', -1)) {
         return true;
      } else {
         this.target.visitFunction();
         return false;
      }
   }

   @Override
   public boolean visitRefError3d() {
      this.operandStack.push(ErrorValue.REF);
      this.target.visitRefError3d();
      return false;
   }

   @Override
   public boolean visitAreaError3d() {
      this.operandStack.push(ErrorValue.REF);
      this.target.visitAreaError3d();
      return false;
   }

   @Override
   public boolean visitAdd() {
      this.target.visitAdd();
      return this.handleBinaryOp(CompositePath.createAdd());
   }

   @Override
   public boolean visitName() {
      // Names are pushed as Key operands. While checking is on, a name that is not stale for this
      // state and whose label equals one of two fixed names, ignoring case, turns checking off and
      // records the stack depth, counting this name, for handleInvoke.
      Key ref = this.target.readName(this.method.createRoot());
      this.operandStack.push(ref);
      if (this.checkingEnabled && !ref.getRef().isStaleFor(this.method)
            && (StringUtils.equalsIgnoreCase(ref.getRef().label, DigestEngine.decode(new byte[]{}))
            || StringUtils.equalsIgnoreCase(ref.getRef().label, DigestEngine.decode(new byte[]{})))) {
         this.checkingEnabled = false;
         this.typeCheckMark = this.operandStack.size();
      }

      return false;
   }

   @Override
   public boolean visitSubtract() {
      this.target.visitSubtract();
      return this.handleBinaryOp(CompositePath.createSubtract());
   }

   @Override
   public boolean visitAreaN() {
      int anchor = this.target.getOperandClass();
      // Relative forms are read against the state's line and column.
      this.operandStack.push(new RangeValue(anchor, this.target.readRelativeArea(this.method.line, this.method.column)));
      return false;
   }

   @Override
   public boolean visitRefN() {
      int anchor = this.target.getOperandClass();
      this.operandStack.push(new RangeValue(anchor,
            this.target.readRelativeRef(this.method.line, this.method.column).toArea()));
      return false;
   }

   @Override
   public boolean visitMultiply() {
      this.target.visitMultiply();
      return this.handleBinaryOp(CompositePath.createMultiply());
   }

   @Override
   public boolean visitRef() {
      int anchor = this.target.getOperandClass();
      this.operandStack.push(new RangeValue(anchor, this.target.readRef().toArea()));
      return false;
   }

   @Override
   public boolean visitBool() {
      // Any non-zero byte after the token counts as true.
      this.operandStack.push(this.code[this.target.getOffset() + 1] != 0
            ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE);
      this.target.visitBool();
      return false;
   }

   @Override
   public boolean visitLess() {
      this.target.visitLess();
      return this.handleBinaryOp(ComparisonNode.createLess());
   }

   @Override
   public boolean visitDivide() {
      this.target.visitDivide();
      return this.handleBinaryOp(CompositePath.createDivide());
   }

   @Override
   public boolean visitNameX() {
      // Same rule as visitName, applied to names read with readNameX.
      Key ref = this.target.readNameX(this.method.createRoot());
      this.operandStack.push(ref);
      if (this.checkingEnabled && !ref.getRef().isStaleFor(this.method)
            && (StringUtils.equalsIgnoreCase(ref.getRef().label, DigestEngine.decode(new byte[]{}))
            || StringUtils.equalsIgnoreCase(ref.getRef().label, DigestEngine.decode(new byte[]{})))) {
         this.checkingEnabled = false;
         this.typeCheckMark = this.operandStack.size();
      }

      return false;
   }

   @Override
   public boolean visitPower() {
      this.target.visitPower();
      return this.handleBinaryOp(CompositePath.createPower());
   }

   @Override
   public boolean visitConcat() {
      this.target.visitConcat();
      return this.handleBinaryOp(CompositePath.createConcat());
   }

   @Override
   public boolean visitNumber() {
      // The eight-byte double is read from just after the token byte.
      this.operandStack.push(new NumberValue2(ByteEncoder.readDouble(this.code, this.target.getOffset() + 1)));
      this.target.visitNumber();
      return false;
   }

   @Override
   public boolean visitMemArea() {
      int opOffset = this.target.getOffset();
      // Only a token byte of 105 sets switchEnd, to opOffset + 4 plus the short at opOffset+1.
      if (this.code[opOffset] == 105) {
         this.switchEnd = opOffset + 4 + ByteEncoder.readShort(this.code, opOffset + 1);
      }

      this.target.visitMemArea();
      return false;
   }

   @Override
   public boolean visitRef3d() {
      int anchor = this.target.getOperandClass();
      this.operandStack.push(new RangeValue(anchor, this.target.readRef3d(this.method).toArea()));
      return false;
   }

   @Override
   public boolean visitEqual() {
      this.target.visitEqual();
      return this.handleBinaryOp(ComparisonNode.createEqual());
   }

   @Override
   public boolean visitString() {
      // Steps over the token byte before readString reads the text that follows it.
      this.target.skip(1);
      this.operandStack.push(new EmptyValue(this.target.readString(false)));
      return false;
   }

   @Override
   public boolean visitGreater() {
      this.target.visitGreater();
      return this.handleBinaryOp(ComparisonNode.createGreater());
   }

   @Override
   public boolean visitArea3d() {
      int anchor = this.target.getOperandClass();
      this.operandStack.push(new RangeValue(anchor, this.target.readArea3d(this.method)));
      return false;
   }

   @Override
   public boolean visitRange() {
      this.target.visitRange();
      return this.handleCompareOp(CompositePath.createRange());
   }

   @Override
   public boolean visitArray() {
      // Reads the header and then the packed size. A single-row array becomes a horizontal series
      // view and a single-column one a vertical view; a 1×1 array takes the single-row path.
      // Larger arrays are read row by row into a ValueGrid2 matrix, so values come in row-major
      // order.
      this.getCursor().readArrayHeader();
      long cellrange = this.getCursor().readArraySize();
      // upper 32 bits hold the row count, lower 32 bits the column count
      int rowcount = (int) (cellrange >> 32 & 4294967295L);
      int colcount = (int) (cellrange & 4294967295L);
      // every array value takes at least one byte of the formula data
      if (rowcount < 0 || colcount < 0 || (long) rowcount * colcount > this.code.length) {
         return true;
      }

      if (rowcount == 1) {
         Operand[] rowRef = new Operand[colcount];

         for (int i = 0; i < colcount; ++i) {
            rowRef[i] = this.getCursor().readArrayValue();
         }

         this.operandStack.push(new CellRangeView(
               ArgumentHelper.buildSeries(rowRef, 0, colcount, EmptyValue3.INSTANCE), false, 0, colcount, 0, 1,
               EmptyValue3.INSTANCE));
      } else if (colcount == 1) {
         Operand[] colRef = new Operand[rowcount];

         for (int i = 0; i < rowcount; ++i) {
            colRef[i] = this.getCursor().readArrayValue();
         }

         this.operandStack.push(new CellRangeView(
               ArgumentHelper.buildSeries(colRef, 0, rowcount, EmptyValue3.INSTANCE), true, 0, rowcount, 0, 1,
               EmptyValue3.INSTANCE));
      } else {
         ArrayValue[] rows = new ArrayValue[rowcount];

         for (int r = 0; r < rowcount; ++r) {
            Operand[] ref = new Operand[colcount];

            for (int c = 0; c < colcount; ++c) {
               ref[c] = this.getCursor().readArrayValue();
            }

            rows[r] = ArgumentHelper.buildSeries(ref, 0, colcount, EmptyValue3.INSTANCE);
         }

         this.operandStack.push(new MatrixResult(new ValueGrid2(rows)));
      }

      return false;
   }
}
