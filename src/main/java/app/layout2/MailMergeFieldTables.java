/*
 * Static lookup tables for mail merge codes. The catalog maps 30 address field names to codes 0 to
 * 29 in both directions. dataSourceTable is a list of tokens whose positions drive the parsing
 * methods. The reverse methods turn codes back into tokens, with camelCase choosing between
 * spellings such as formLetters and form-letters. Each parsing method's codes line up with one
 * reverse method: toFieldType with toRecordToken, toAddressGroup with toDataSourceName, toSortKind
 * with toDestinationName, toJoinFlags with toMainDocName, and isPlainField with toColumnToken.
 */
package app.layout2;

import app.core.FontNameRegistry;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;

final class MailMergeFieldTables {

    private static FontNameRegistry catalog = new FontNameRegistry();
    private static final StringIndexMap2 dataSourceTable;

    static {
        // Codes run from 0 to 29 in the order registered; indexOf and toFieldName look them up in
        // each direction.
        catalog.register("Unique Identifier", 0);
        catalog.register("Courtesy Title", 1);
        catalog.register("First Name", 2);
        catalog.register("Middle Name", 3);
        catalog.register("Last Name", 4);
        catalog.register("Suffix", 5);
        catalog.register("Nickname", 6);
        catalog.register("Job Title", 7);
        catalog.register("Company", 8);
        catalog.register("Address 1", 9);
        catalog.register("Address 2", 10);
        catalog.register("City", 11);
        catalog.register("State", 12);
        catalog.register("Postal Code", 13);
        catalog.register("Country or Region", 14);
        catalog.register("Business Phone", 15);
        catalog.register("Business Fax", 16);
        catalog.register("Home Phone", 17);
        catalog.register("Home Fax", 18);
        catalog.register("E-mail Address", 19);
        catalog.register("Web Page", 20);
        catalog.register("Spouse Courtesy Title", 21);
        catalog.register("Spouse First Name", 22);
        catalog.register("Spouse Middle Name", 23);
        catalog.register("Spouse Last Name", 24);
        catalog.register("Spouse Nickname", 25);
        catalog.register("Phonetic Guide for First Name", 26);
        catalog.register("Phonetic Guide for Last Name", 27);
        catalog.register("Address 3", 28);
        catalog.register("Department", 29);
        // The switch cases below are positions in this list, for example 0 catalog, 1 email, 3
        // fax, 10 printer, 11 database, 13 native, 23 addressBook, 28 text, 29 dbColumn and 30
        // db-column.
        dataSourceTable = new StringIndexMap2("catalog", "email", "envelopes", "fax", "formLetters", "form-letters", "mailingLabels", "mailing-labels", "newDocument", "new-document", "printer", "database", "Access", "native", "ODSO", "odbc", "ODBC", "query", "QT", "spreadsheet", "Excel", "textFile", "file", "addressBook", "document1", "document2", "legacy", "master", "text", "dbColumn", "db-column", "null", "address-block", "salutation", "mapped", "barcode");
    }

    static int indexOf(String name) {
        // Unknown names give -1.
        return catalog.idOf(name, -1);
    }

    static int isPlainField(String fieldName) {
        int which = dataSourceTable.indexOf(fieldName);
        // Gives 0 only for dbColumn or db-column, matching type 0 in toColumnToken; any other
        // name, unknown ones included, gives 1.
        return (which == 29 || which == 30) ? 0 : 1;
    }

    static int toFieldType(String fieldName) {
        int t;
        // Record tokens map to the codes toRecordToken writes them from: email 6, database 1,
        // native 5, addressBook 2, document1 3, document2 4, legacy 8, master 9 and text 0.
        int which = dataSourceTable.indexOf(fieldName);
        if (which == 1) {
            return 6;
        }
        if (which == 11) {
            return 1;
        }
        if (which != 13) {
            switch (which) {
                case 23:
                    return 2;
                case 24:
                    return 3;
                case 25:
                    return 4;
                case 26:
                    return 8;
                case 27:
                    return 9;
                case 28:
                    return 0;
                default:
                    // Other names, such as the decimal form that toRecordToken writes without
                    // camelCase, are parsed as an integer; Integer.MIN_VALUE from the parse gives
                    // 7.
                    t = NumberFormatHelper.parseIntDefaultMin(fieldName);
                    if (t != Integer.MIN_VALUE) {
                        return t;
                    }
                    return 7;
            }
        } else {
            return 5;
        }
    }

    static int toAddressGroup(String fieldName) {
        // Both spellings of a data source map to the code toDataSourceName takes: database/Access
        // 1, spreadsheet/Excel 2, query/QT 3, odbc/ODBC 4, native/ODSO 5 and textFile/file 0.
        // Anything else gives -1.
        switch (dataSourceTable.indexOf(fieldName)) {
            case 11:
            case 12:
                return 1;
            case 13:
            case 14:
                return 5;
            case 15:
            case 16:
                return 4;
            case 17:
            case 18:
                return 3;
            case 19:
            case 20:
                return 2;
            case 21:
            case 22:
                return 0;
            default:
                return -1;
        }
    }

    static int toSortKind(String fieldName) {
        // Destination codes follow toDestinationName: printer 1, email 2 and fax 4. Other names,
        // newDocument included, give 0.
        int which = dataSourceTable.indexOf(fieldName);
        if (which != 1) {
            if (which != 3) {
                return which != 10 ? 0 : 1;
            }
            return 4;
        }
        return 2;
    }

    static int toJoinFlags(String fieldName) {
        // Main document bits follow toMainDocName: catalog 8, email 16, envelopes 4, fax 32 and
        // either mailing labels spelling 2. Any other name, form letters included, gives 1.
        int which = dataSourceTable.indexOf(fieldName);
        if (which != 0) {
            if (which != 1) {
                if (which != 2) {
                    if (which != 3) {
                        return (which == 6 || which == 7) ? 2 : 1;
                    }
                    return 32;
                }
                return 4;
            }
            return 16;
        }
        return 8;
    }

    static String toColumnToken(int columnType, boolean camelCase) {
        // Type 0 gives a column token; type 1 and every other type give an empty string.
        if (columnType == 1) {
            return "";
        }
        if (columnType != 0) {
            return columnType != 1 ? "" : "null";
        }
        return camelCase ? "dbColumn" : "db-column";
    }

    static String toRecordToken(int recordType, boolean camelCase) {
        // Type 7 has no token. With camelCase false, every other type is written as its decimal
        // number, which toFieldType parses back.
        if (recordType == 7) {
            return "";
        }
        if (camelCase) {
            switch (recordType) {
                case 0:
                    return "text";
                case 1:
                    return "database";
                case 2:
                    return "addressBook";
                case 3:
                    return "document1";
                case 4:
                    return "document2";
                case 5:
                    return "native";
                case 6:
                    return "email";
                case 8:
                    return "legacy";
                case 9:
                    return "master";
                default:
                    return "";
            }
        }
        return Integer.toString(recordType);
    }

    static String toDataSourceName(int dsType, boolean camelCase) {
        if (dsType == 0) {
            if (camelCase) {
                return "textFile";
            }
            return "file";
        } else if (dsType == 1) {
            if (camelCase) {
                return "database";
            }
            return "Access";
        } else if (dsType == 2) {
            if (camelCase) {
                return "spreadsheet";
            }
            return "Excel";
        } else if (dsType == 3) {
            if (camelCase) {
                return "query";
            }
            return "QT";
        } else if (dsType == 4) {
            if (camelCase) {
                return "odbc";
            }
            return "ODBC";
        } else if (dsType == 5) {
            if (camelCase) {
                return "native";
            }
            return "ODSO";
        } else {
            // Only codes 0 to 5 have names.
            throw new IllegalStateException("Unknown mail merge data source type.");
        }
    }

    static String toDestinationName(int destType, boolean camelCase) {
        // Code 0 gives an empty string; 1 gives printer, 2 email, 4 fax, and any other code an
        // empty string.
        if (destType == 0) {
            return "";
        }
        if (destType == 0) {
            if (camelCase) {
                return "newDocument";
            }
            return "new-document";
        } else if (destType == 1) {
            return "printer";
        } else {
            if (destType == 2) {
                return "email";
            }
            if (destType == 4) {
                return "fax";
            }
            return "";
        }
    }

    static String toMainDocName(int mainDocType, boolean camelCase) {
        if (mainDocType == 1) {
            if (camelCase) {
                return "formLetters";
            }
            return "form-letters";
        } else if (mainDocType == 2) {
            if (camelCase) {
                return "mailingLabels";
            }
            return "mailing-labels";
        } else if (mainDocType == 4) {
            return "envelopes";
        } else {
            if (mainDocType == 8) {
                return "catalog";
            }
            if (mainDocType == 16) {
                return "email";
            }
            if (mainDocType == 32) {
                return "fax";
            }
            // Named codes are the single bits 1, 2, 4, 8, 16 and 32; any other value, 0 included,
            // throws.
            throw new IllegalStateException("Unknown mail merge main document type.");
        }
    }

    static String toFieldName(int type) {
        // Codes outside 0 to 29 fall back to an empty string.
        return catalog.nameOrDefault(type, "");
    }
}
